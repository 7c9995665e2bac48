/*
 * Shown when extraction fails. It closes the progress dialog and shows the restore-failed text
 * with one button, and the dismiss listener clears dialogOpen.
 */
package jp.co.sellenix.advsys.backup;

import android.app.AlertDialog;
import android.content.res.Resources;

import jp.co.sellenix.androidlib.AppResources;
import jp.co.sellenix.androidlib.EngineCore;

class ShowFailureDialogRunnable implements Runnable {
	final BackupCopyTask owner;

	ShowFailureDialogRunnable(BackupCopyTask owner) {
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

		// Not cancelable, so only the button can close it, and dialogOpen is cleared only after
		// the user presses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				EngineCore.activity)
				.setMessage(resources
						.getText(AppResources.restoreFailedMessage)).setCancelable(false)
				.setPositiveButton("了解", new FailureOkListener(this));

		AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(new FailureDismissListener(this));
		dialog.show();
	}
}
