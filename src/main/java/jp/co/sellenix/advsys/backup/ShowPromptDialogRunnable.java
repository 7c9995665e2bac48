/*
 * Asks whether to overwrite existing data, with yes and no buttons. Because the dialog is
 * cancelable, closing it with back runs only the dismiss listener, so userConfirmed stays false
 * and the task treats it as a no.
 */
package jp.co.sellenix.advsys.backup;

import android.app.AlertDialog;
import android.content.res.Resources;

import jp.co.sellenix.androidlib.AppResources;
import jp.co.sellenix.androidlib.EngineCore;

class ShowPromptDialogRunnable implements Runnable {
	final BackupCopyTask owner;

	ShowPromptDialogRunnable(BackupCopyTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		Resources resources = EngineCore.context
				.getResources();

		AlertDialog.Builder builder = new AlertDialog.Builder(
				EngineCore.activity)
				.setMessage(resources
						.getText(AppResources.overwriteConfirmMessage))
				.setCancelable(true)
				.setPositiveButton("はい", new PromptYesListener(this))
				.setNegativeButton("いいえ", new PromptNoListener(this));

		AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(new PromptDismissListener(this));
		dialog.show();
	}
}
