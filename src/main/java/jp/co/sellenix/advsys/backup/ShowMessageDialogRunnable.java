/*
 * Shown when the extractor reports an overwrite. It closes the progress dialog and shows the text
 * from getExtractPath with one button; dismissing clears dialogOpen.
 */
package jp.co.sellenix.advsys.backup;

import android.app.AlertDialog;

import jp.co.sellenix.androidlib.EngineCore;

class ShowMessageDialogRunnable implements Runnable {
	final BackupCopyTask owner;

	ShowMessageDialogRunnable(BackupCopyTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (this.owner.progressDialog != null) {
			this.owner.progressDialog.dismiss();
			this.owner.progressDialog = null;
		}
		EngineCore.context.getResources();

		// The text comes from the task's current extractor, which setExtractor has filled in
		// before this runnable is posted.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				EngineCore.activity)
				.setMessage(this.owner.extractor.getExtractPath())
				.setCancelable(false)
				.setPositiveButton("了解", new MessageOkListener(this));

		AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(new MessageDismissListener(this));
		dialog.show();
	}
}
