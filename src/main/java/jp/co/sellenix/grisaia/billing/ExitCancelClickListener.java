/*
 * Handles the negative button of the exit dialog built by ExitDialogRunnable by clearing the
 * shared BillingCheckEvent.done flag.
 */
package jp.co.sellenix.grisaia.billing;

import android.content.DialogInterface;

class ExitCancelClickListener implements DialogInterface.OnClickListener {
	final ExitDialogRunnable owner;
	ExitCancelClickListener(ExitDialogRunnable paramExitDialogRunnable){
		this.owner = paramExitDialogRunnable;
	}
    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
      BillingCheckEvent.done = false;
    }
}
