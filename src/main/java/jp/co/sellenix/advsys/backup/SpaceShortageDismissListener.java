/*
 * Clears dialogOpen when the space-shortage dialog closes, letting the restore loop end the
 * attempt without extracting.
 */
package jp.co.sellenix.advsys.backup;

import android.content.DialogInterface;

class SpaceShortageDismissListener implements DialogInterface.OnDismissListener {
	final ShowSpaceShortageDialogRunnable owner;

	SpaceShortageDismissListener(
			ShowSpaceShortageDialogRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		this.owner.owner.dialogOpen = false;
	}
}
