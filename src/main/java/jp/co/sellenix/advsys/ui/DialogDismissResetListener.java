/*
 * On dismiss, clears the engine UI state and nulls activity.dialog, so BackKeyDialogListener's
 * null check fails until another dialog is assigned.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

import jp.co.sellenix.androidlib.EngineCore;

class DialogDismissResetListener implements DialogInterface.OnDismissListener {
  final AdvActivity activity;

  DialogDismissResetListener(AdvActivity paramAdvActivity){
    this.activity = paramAdvActivity;
  }

  public void onDismiss(DialogInterface paramDialogInterface){
    EngineCore.setUiState(false);
    activity.dialog = null;
  }
}
