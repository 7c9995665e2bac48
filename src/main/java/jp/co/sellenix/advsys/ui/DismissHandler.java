/*
 * Dismiss listener tied to a ResultAlertHandler. When the dialog closes, it marks the host
 * activity's dialog manager as completed and then asks that activity's scene to reset.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

class DismissHandler implements DialogInterface.OnDismissListener {
  final ResultAlertHandler host;

  DismissHandler(ResultAlertHandler resultAlertHandler){
    this.host = resultAlertHandler;
  }

  public void onDismiss(DialogInterface paramDialogInterface)
  {
    host.activity.getDialogManager().setCompleted(true);
    host.activity.getScene().requestReset();
  }
}
