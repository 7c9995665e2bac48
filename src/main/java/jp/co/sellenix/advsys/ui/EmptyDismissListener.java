package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

/**
 * Dismiss listener with an empty callback; the activity reference it keeps is never read.
 */
class EmptyDismissListener implements DialogInterface.OnDismissListener {
  final AdvActivity activity;

  EmptyDismissListener(AdvActivity paramAdvActivity){
    this.activity = paramAdvActivity;
  }

  public void onDismiss(DialogInterface paramDialogInterface){
  }
}
