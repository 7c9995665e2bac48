/*
 * Shown when listing fails with the extractor's error flag set. It closes the progress dialog and
 * shows the invalid-backup message with one button, and the dismiss listener clears dialogOpen.
 */
package jp.co.sellenix.advsys.backup;

import android.app.AlertDialog;
import android.content.res.Resources;

import jp.co.sellenix.androidlib.AppResources;
import jp.co.sellenix.androidlib.EngineCore;

class ShowWarningDialogRunnable implements Runnable {
	final BackupCopyTask owner;

	ShowWarningDialogRunnable(BackupCopyTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (this.owner.progressDialog != null) {
			this.owner.progressDialog.dismiss();
			this.owner.progressDialog = null;
		}
		Resources resources = EngineCore.context
				.getResources();

		// Not cancelable, so the task waits until the button is pressed.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				EngineCore.activity)
				.setMessage(resources
						.getText(AppResources.invalidBackupMessage)).setCancelable(false)
				.setPositiveButton("了解", new WarningOkListener(this));

		AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(new WarningDismissListener(this));
		dialog.show();
	}
}
