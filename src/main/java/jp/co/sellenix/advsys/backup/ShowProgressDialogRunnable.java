/*
 * Creates and shows a non-cancelable progress dialog with the restoring message, storing it on the
 * task so the next result dialog can dismiss it. It sets no dismiss listener, so it never touches
 * dialogOpen.
 */
package jp.co.sellenix.advsys.backup;

import android.app.ProgressDialog;
import android.content.res.Resources;

import jp.co.sellenix.androidlib.AppResources;
import jp.co.sellenix.androidlib.EngineCore;

class ShowProgressDialogRunnable implements Runnable {
	final BackupCopyTask owner;

	ShowProgressDialogRunnable(BackupCopyTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		Resources resources = EngineCore.context
				.getResources();

		this.owner.progressDialog = new ProgressDialog(EngineCore.activity);
		this.owner.progressDialog.setMessage(resources
				.getText(AppResources.restoringMessage));
		this.owner.progressDialog.setCancelable(false);
		this.owner.progressDialog.show();
	}
}
