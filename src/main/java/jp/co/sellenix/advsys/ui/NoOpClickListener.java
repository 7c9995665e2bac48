package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

/**
 * Click listener with an empty callback; neither the dialog nor the stored activity is touched.
 */
class NoOpClickListener implements DialogInterface.OnClickListener {
  final AdvActivity activity;

  NoOpClickListener(AdvActivity paramAdvActivity){
    this.activity = paramAdvActivity;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
  }
}
