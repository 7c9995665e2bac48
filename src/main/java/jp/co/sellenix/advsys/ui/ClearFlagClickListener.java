/*
 * Click listener that resets the static AdvActivity.pending flag to false, clearing the true value
 * set by the return-to-title listeners.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

class ClearFlagClickListener implements DialogInterface.OnClickListener {
  final AdvActivity activity;

  ClearFlagClickListener(AdvActivity paramAdvActivity){
    this.activity = paramAdvActivity;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
	AdvActivity.pending = false;
  }
}
