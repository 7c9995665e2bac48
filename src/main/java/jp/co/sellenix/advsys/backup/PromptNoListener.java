/*
 * Records a refusal by setting userConfirmed to false before dismissing, so the task skips
 * extraction this time.
 */
package jp.co.sellenix.advsys.backup;

import android.content.DialogInterface;

class PromptNoListener implements DialogInterface.OnClickListener {
	final ShowPromptDialogRunnable owner;

	PromptNoListener(ShowPromptDialogRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.owner.owner.userConfirmed = false;
		dialog.dismiss();
	}
}
