/*
 * Cancel listener that dismisses the cancelled dialog. The stored activity reference is never read
 * by the callback.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

class CancelDismissListener implements DialogInterface.OnCancelListener {
  final AdvActivity activity;

  CancelDismissListener(AdvActivity paramAdvActivity)
  {
    this.activity = paramAdvActivity;
  }

  public void onCancel(DialogInterface paramDialogInterface)
  {
    paramDialogInterface.dismiss();
  }
}
