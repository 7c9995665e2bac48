/*
 * Key listener that closes the activity's dialog when the back key is released while EngineCore
 * reports the UI as busy.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import jp.co.sellenix.androidlib.EngineCore;

class BackKeyDialogListener implements DialogInterface.OnKeyListener {
  final AdvActivity activity;

  BackKeyDialogListener(AdvActivity paramAdvActivity){
    this.activity = paramAdvActivity;
  }

  public boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent)
  {
    boolean bool;
    // バックキーを離したときにダイアログを閉じる
    if ((activity.dialog != null) && (activity.dialog.isShowing()) && (paramKeyEvent.getAction() == 1) && (paramInt == 4) && (EngineCore.isUiBusy())){
      activity.dialog.dismiss();
      bool = true;
    }
    else {
      bool = false;
    }
    // Action 1 is KeyEvent.ACTION_UP and key code 4 is KEYCODE_BACK. Returning true consumes the
    // key; in every other case false lets the dialog handle it normally.
    return bool;
  }
}
