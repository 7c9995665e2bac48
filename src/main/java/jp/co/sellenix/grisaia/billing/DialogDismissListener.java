/*
 * On dismissal, clears BillingCheckEvent's waiting flag and its dialog reference, so the shared
 * state no longer points at the closed dialog.
 */
package jp.co.sellenix.grisaia.billing;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {

	final InGameBillingStartDialog owner;
	
	DialogDismissListener(InGameBillingStartDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		BillingCheckEvent.waiting = false;
		BillingCheckEvent.billDialog = null;
	}

}
