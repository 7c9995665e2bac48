/*
 * Shown when the archive could not be listed and no error flag was set. It closes the progress
 * dialog and shows the restore-failed text with one button; closing it clears dialogOpen.
 */
package jp.co.sellenix.advsys.backup;

import android.app.AlertDialog;
import android.content.res.Resources;

import jp.co.sellenix.androidlib.AppResources;
import jp.co.sellenix.androidlib.EngineCore;

class ShowEndDialogRunnable implements Runnable {
	final BackupCopyTask owner;

	ShowEndDialogRunnable(BackupCopyTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (this.owner.progressDialog != null) {
			this.owner.progressDialog.dismiss();
			this.owner.progressDialog = null;
		}
		Resources resources = EngineCore.context.getResources();

		AlertDialog.Builder builder = new AlertDialog.Builder(
				EngineCore.activity)
				.setMessage(resources
						.getText(AppResources.restoreFailedMessage)).setCancelable(false)
				.setPositiveButton("終了", new EndDialogOkListener(this));

		AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(new EndDialogDismissListener(
				this));
		dialog.show();
	}
}
