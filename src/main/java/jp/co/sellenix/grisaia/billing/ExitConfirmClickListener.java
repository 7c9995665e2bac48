/*
 * Handles the positive button of the exit dialog built by ExitDialogRunnable by setting the shared
 * BillingCheckEvent.done flag to true.
 */
package jp.co.sellenix.grisaia.billing;

import android.content.DialogInterface;

class ExitConfirmClickListener implements DialogInterface.OnClickListener {
	final ExitDialogRunnable owner;
	ExitConfirmClickListener(ExitDialogRunnable paramExitDialogRunnable){
		this.owner = paramExitDialogRunnable;
	}
	public void onClick(DialogInterface dialog, int which){
		BillingCheckEvent.done = true;
		return;
	}
}
