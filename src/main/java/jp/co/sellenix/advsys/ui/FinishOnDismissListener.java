/*
 * When its dialog is dismissed, releases one EngineCore UI reference and then finishes the held
 * activity, so the release happens before finish() is called.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

import jp.co.sellenix.androidlib.EngineCore;

class FinishOnDismissListener implements DialogInterface.OnDismissListener {
  final AdvActivity activity;

  FinishOnDismissListener(AdvActivity paramAdvActivity){
    this.activity = paramAdvActivity;
  }

  public void onDismiss(DialogInterface paramDialogInterface)
  {
    EngineCore.decrementUiRef();
    activity.finish();
  }
}
