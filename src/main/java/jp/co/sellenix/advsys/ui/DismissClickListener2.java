/*
 * Click listener that only dismisses its dialog, for any button index. Any dismiss listener
 * attached to that dialog then runs.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

class DismissClickListener2 implements DialogInterface.OnClickListener {
  final AdvActivity activity;

  DismissClickListener2(AdvActivity paramAdvActivity)
  {
    this.activity = paramAdvActivity;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
  }
}
