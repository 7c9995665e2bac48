/*
 * Closes the end dialog on its button press; its dismiss listener then frees the waiting task.
 */
package jp.co.sellenix.advsys.backup;

import android.content.DialogInterface;

class EndDialogOkListener implements DialogInterface.OnClickListener {
	final ShowEndDialogRunnable owner;

	EndDialogOkListener(ShowEndDialogRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
