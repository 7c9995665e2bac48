/*
 * Clears dialogOpen when the end dialog closes, releasing the restore loop to finish the attempt.
 */
package jp.co.sellenix.advsys.backup;

import android.content.DialogInterface;

class EndDialogDismissListener implements DialogInterface.OnDismissListener {
	final ShowEndDialogRunnable owner;

	EndDialogDismissListener(ShowEndDialogRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		this.owner.owner.dialogOpen = false;
	}
}
