/*
 * On dismissal, clears BillingCheckEvent's waiting flag and dialog reference, then posts an empty
 * engine message with code 99 through EngineCore.
 */
package jp.co.sellenix.grisaia.billing;

import android.content.DialogInterface;

import jp.co.sellenix.androidlib.EngineCore;

class DownloadDismissListener implements DialogInterface.OnDismissListener {

	final DownloadDialogRunnable owner;

	DownloadDismissListener(DownloadDialogRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		BillingCheckEvent.waiting = false;
		BillingCheckEvent.billDialog = null;
		EngineCore.postEmptyMessage(99);
	}

}
