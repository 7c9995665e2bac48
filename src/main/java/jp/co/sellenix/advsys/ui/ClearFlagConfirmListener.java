/*
 * Click listener that resets the static AdvActivity.pending flag to false, whichever dialog or
 * button index it receives.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

class ClearFlagConfirmListener implements DialogInterface.OnClickListener {
  final AdvActivity activity;

  ClearFlagConfirmListener(AdvActivity paramAdvActivity){
    this.activity = paramAdvActivity;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
	AdvActivity.pending = false;
  }
}
