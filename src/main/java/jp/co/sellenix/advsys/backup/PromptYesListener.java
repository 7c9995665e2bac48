/*
 * Sets userConfirmed before dismissing, so the flag is already true when the dismiss listener
 * releases the task.
 */
package jp.co.sellenix.advsys.backup;

import android.content.DialogInterface;

class PromptYesListener implements DialogInterface.OnClickListener {
	final ShowPromptDialogRunnable owner;

	PromptYesListener(ShowPromptDialogRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.owner.owner.userConfirmed = true;
		dialog.dismiss();
	}
}
