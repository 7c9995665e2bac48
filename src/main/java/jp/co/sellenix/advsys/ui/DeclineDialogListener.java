/*
 * Click listener that stores 0 in EngineCore.pendingState, releases one EngineCore UI reference
 * and then dismisses the dialog. ConfirmDialogListener does the same with 1.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

import jp.co.sellenix.androidlib.EngineCore;

class DeclineDialogListener implements DialogInterface.OnClickListener {
  final AdvActivity activity;

  DeclineDialogListener(AdvActivity paramAdvActivity){
    this.activity = paramAdvActivity;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt){
	EngineCore.pendingState = 0;
	EngineCore.decrementUiRef();
    paramDialogInterface.dismiss();
  }
}
