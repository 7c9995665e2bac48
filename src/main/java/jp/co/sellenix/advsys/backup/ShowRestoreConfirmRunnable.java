/*
 * Shows the first restore confirmation, with yes and no buttons. Because it is cancelable, backing
 * out runs only the dismiss listener, leaving userConfirmed false so the task ends the attempt.
 */
package jp.co.sellenix.advsys.backup;

import android.app.AlertDialog;
import android.content.res.Resources;

import jp.co.sellenix.androidlib.AppResources;
import jp.co.sellenix.androidlib.EngineCore;

class ShowRestoreConfirmRunnable implements Runnable {
	final BackupCopyTask owner;

	ShowRestoreConfirmRunnable(BackupCopyTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		Resources resources = EngineCore.context
				.getResources();

		AlertDialog.Builder builder = new AlertDialog.Builder(
				EngineCore.activity)
				.setMessage(resources
						.getText(AppResources.restoreConfirmMessage))
				.setCancelable(true)
				.setPositiveButton("はい", new ConfirmYesListener(this))
				.setNegativeButton("いいえ", new ConfirmNoListener(this));

		AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(new ConfirmDismissListener(this));
		dialog.show();
	}
}
