/*
 * Clears dialogOpen when the extraction-failure dialog closes, so the restore loop can end the
 * attempt.
 */
package jp.co.sellenix.advsys.backup;

import android.content.DialogInterface;

class FailureDismissListener implements DialogInterface.OnDismissListener {
	final ShowFailureDialogRunnable owner;

	FailureDismissListener(
			ShowFailureDialogRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		this.owner.owner.dialogOpen = false;
	}
}
