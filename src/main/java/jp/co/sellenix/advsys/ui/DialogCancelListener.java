/*
 * Cancel listener that simply dismisses the dialog, ignoring the activity reference it holds.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
  final AdvActivity activity;

  DialogCancelListener(AdvActivity paramAdvActivity){
    this.activity = paramAdvActivity;
  }

  public void onCancel(DialogInterface paramDialogInterface){
    paramDialogInterface.dismiss();
  }
}
