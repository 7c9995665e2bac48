/*
 * Runs on the UI handler after a successful restore. It closes any progress dialog, then shows a
 * non-cancelable completion message whose single button dismisses it; the dismiss listener clears
 * the task's dialogOpen.
 */
package jp.co.sellenix.advsys.backup;

import android.app.AlertDialog;
import android.content.res.Resources;

import jp.co.sellenix.androidlib.AppResources;
import jp.co.sellenix.androidlib.EngineCore;

class ShowCompletionDialogRunnable implements Runnable {
	final BackupCopyTask owner;

	ShowCompletionDialogRunnable(BackupCopyTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Nulling the field after dismissal makes later result dialogs skip this step.
		if (this.owner.progressDialog != null) {
			this.owner.progressDialog.dismiss();
			this.owner.progressDialog = null;
		}
		Resources resources = EngineCore.context
				.getResources();

		AlertDialog.Builder builder = new AlertDialog.Builder(
				EngineCore.activity)
				.setMessage(resources
						.getText(AppResources.restoreCompleteMessage)).setCancelable(false)
				.setPositiveButton("了解", new CompletionOkListener(this));

		AlertDialog dialog = builder.create();
		dialog
				.setOnDismissListener(new CompletionDismissListener(this));
		dialog.show();
	}
}
