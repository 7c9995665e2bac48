/*
 * Click listener that calls activity.startDownload() so the download starts again. It does not
 * dismiss the dialog itself.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
  final AdvActivity activity;

  RetryClickListener(AdvActivity paramAdvActivity)
  {
    this.activity = paramAdvActivity;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt){
    activity.startDownload();
  }
}
