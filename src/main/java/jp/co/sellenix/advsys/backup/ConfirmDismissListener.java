/*
 * Clears dialogOpen whenever the restore confirmation closes, including by cancel, so the waiting
 * task resumes.
 */
package jp.co.sellenix.advsys.backup;

import android.content.DialogInterface;

class ConfirmDismissListener implements DialogInterface.OnDismissListener {
	final ShowRestoreConfirmRunnable owner;

	ConfirmDismissListener(
			ShowRestoreConfirmRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		this.owner.owner.dialogOpen = false;
	}
}
