/*
 * Closes the failure dialog on its button press; its dismiss listener then frees the waiting task.
 */
package jp.co.sellenix.advsys.backup;

import android.content.DialogInterface;

class FailureOkListener implements DialogInterface.OnClickListener {
	final ShowFailureDialogRunnable owner;

	FailureOkListener(ShowFailureDialogRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
