/*
 * Clears dialogOpen when the invalid-backup warning closes, letting the restore loop end the
 * attempt.
 */
package jp.co.sellenix.advsys.backup;

import android.content.DialogInterface;

class WarningDismissListener implements DialogInterface.OnDismissListener {
	final ShowWarningDialogRunnable owner;

	WarningDismissListener(
			ShowWarningDialogRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		this.owner.owner.dialogOpen = false;
	}
}
