/*
 * Closes the completion dialog when its button is pressed; the dismiss listener then releases the
 * waiting task.
 */
package jp.co.sellenix.advsys.backup;

import android.content.DialogInterface;

class CompletionOkListener implements DialogInterface.OnClickListener {
	final ShowCompletionDialogRunnable owner;

	CompletionOkListener(
			ShowCompletionDialogRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
