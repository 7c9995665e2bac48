/*
 * Closes the warning dialog on its button press; its dismiss listener then frees the waiting task.
 */
package jp.co.sellenix.advsys.backup;

import android.content.DialogInterface;

class WarningOkListener implements DialogInterface.OnClickListener {
	final ShowWarningDialogRunnable owner;

	WarningOkListener(ShowWarningDialogRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
