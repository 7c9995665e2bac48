/*
 * Closes the space-shortage dialog on its button press; its dismiss listener then frees the
 * waiting task.
 */
package jp.co.sellenix.advsys.backup;

import android.content.DialogInterface;

class SpaceShortageOkListener implements DialogInterface.OnClickListener {
	final ShowSpaceShortageDialogRunnable owner;

	SpaceShortageOkListener(
			ShowSpaceShortageDialogRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
