/*
 * Dismiss handler for the pause dialog: however the dialog closes, it clears
 * BillingCheckEvent.waiting and drops the shared billDialog reference.
 */
package jp.co.sellenix.grisaia.billing;

import android.content.DialogInterface;

class PauseDialogDismissListener implements DialogInterface.OnDismissListener
  {
	final ShowExitDialogTask owner;
	PauseDialogDismissListener(ShowExitDialogTask paramShowExitDialogTask) {
		this.owner = paramShowExitDialogTask;
	}
    public void onDismiss(DialogInterface paramDialogInterface)
    {
      BillingCheckEvent.waiting = false;
      // Nulling the field keeps ExitDialogRunnable from dismissing a dialog that is already gone.
      BillingCheckEvent.billDialog = null;
    }
  }
