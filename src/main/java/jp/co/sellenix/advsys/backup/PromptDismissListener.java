/*
 * Clears dialogOpen when the overwrite prompt closes, whether by a button or by cancel.
 */
package jp.co.sellenix.advsys.backup;

import android.content.DialogInterface;

class PromptDismissListener implements DialogInterface.OnDismissListener {
	final ShowPromptDialogRunnable owner;

	PromptDismissListener(ShowPromptDialogRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		this.owner.owner.dialogOpen = false;
	}
}
