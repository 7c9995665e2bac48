/*
 * Click listener that stores 1 in EngineCore.pendingState, releases one EngineCore UI reference
 * and then dismisses the dialog. DeclineDialogListener does the same with 0.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

import jp.co.sellenix.androidlib.EngineCore;

class ConfirmDialogListener implements DialogInterface.OnClickListener {
  final AdvActivity activity;

  ConfirmDialogListener(AdvActivity paramAdvActivity){
    this.activity = paramAdvActivity;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt){
    EngineCore.pendingState = 1;
    EngineCore.decrementUiRef();
    paramDialogInterface.dismiss();
  }
}
