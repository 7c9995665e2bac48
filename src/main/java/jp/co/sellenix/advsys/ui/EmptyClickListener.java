package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

/**
 * Click listener with an empty callback; the activity reference it keeps is never read.
 */
class EmptyClickListener implements DialogInterface.OnClickListener {
  final AdvActivity activity;

  EmptyClickListener(AdvActivity paramAdvActivity){
    this.activity = paramAdvActivity;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
  }
}
