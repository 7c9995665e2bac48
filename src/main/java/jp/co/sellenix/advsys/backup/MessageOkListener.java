/*
 * Closes the message dialog on its button press; its dismiss listener then frees the waiting task.
 */
package jp.co.sellenix.advsys.backup;

import android.content.DialogInterface;

class MessageOkListener implements DialogInterface.OnClickListener {
	final ShowMessageDialogRunnable owner;

	MessageOkListener(ShowMessageDialogRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
