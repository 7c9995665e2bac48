/*
 * Clears the owning task's dialogOpen flag when the completion dialog closes, letting the waiting
 * restore loop continue.
 */
package jp.co.sellenix.advsys.backup;

import android.content.DialogInterface;

class CompletionDismissListener implements DialogInterface.OnDismissListener {
	final ShowCompletionDialogRunnable owner;

	CompletionDismissListener(
			ShowCompletionDialogRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		this.owner.owner.dialogOpen = false;
	}
}
