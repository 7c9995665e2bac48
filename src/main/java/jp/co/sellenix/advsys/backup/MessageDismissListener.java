/*
 * Clears dialogOpen when the overwrite message dialog closes, letting the restore loop end the
 * attempt.
 */
package jp.co.sellenix.advsys.backup;

import android.content.DialogInterface;

class MessageDismissListener implements DialogInterface.OnDismissListener {
	final ShowMessageDialogRunnable owner;

	MessageDismissListener(
			ShowMessageDialogRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		this.owner.owner.dialogOpen = false;
	}
}
