/*
 * Sets BillingCheckEvent.done when the dialog's button is pressed; the alert dialog then closes
 * itself, which runs its dismiss listener.
 */
package jp.co.sellenix.grisaia.billing;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {

	final DownloadDialogRunnable owner;
	
	ExitClickListener(DownloadDialogRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		BillingCheckEvent.done = true;
	}

}
