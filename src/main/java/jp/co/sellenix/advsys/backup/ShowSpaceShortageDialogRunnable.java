/*
 * Shown when the required bytes exceed free internal space. It closes the progress dialog and
 * shows the shortage message with both sizes filled in; its single button dismisses it, and the
 * dismiss listener clears dialogOpen.
 */
package jp.co.sellenix.advsys.backup;

import android.app.AlertDialog;
import android.content.res.Resources;

import jp.co.sellenix.androidlib.AppResources;
import jp.co.sellenix.androidlib.EngineCore;

class ShowSpaceShortageDialogRunnable implements Runnable {
	private final long sizeBytes;
	final BackupCopyTask owner;

	ShowSpaceShortageDialogRunnable(BackupCopyTask owner,
			long sizeBytes) {
		this.owner = owner;
		this.sizeBytes = sizeBytes;
	}

	@Override
	public void run() {
		if (this.owner.progressDialog != null) {
			this.owner.progressDialog.dismiss();
			this.owner.progressDialog = null;
		}
		Resources resources = EngineCore.context
				.getResources();

		AlertDialog.Builder builder = new AlertDialog.Builder(
				EngineCore.activity)
				.setMessage(
						resources.getText(AppResources.insufficientSpaceMessage).toString()
								.replace("xxx",
										Long.toString(this.sizeBytes / 1024L))
								.replace("yyy",
										Long.toString(BackupCopyTask.freeSpace / 1024L)))
				.setCancelable(false)
				.setPositiveButton("了解", new SpaceShortageOkListener(this));

		AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(new SpaceShortageDismissListener(
				this));
		dialog.show();
	}
}
