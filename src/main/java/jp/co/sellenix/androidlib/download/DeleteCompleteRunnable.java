/*
 * Builds and shows a confirmation dialog on the host's activity and stores it in host.dialog. The
 * dialog says the download data was deleted and the app will close, and its OK, cancel and dismiss
 * listeners each receive this runnable so they can reach the host.
 */
package jp.co.sellenix.androidlib.download;

import android.app.AlertDialog;

class DeleteCompleteRunnable implements Runnable {

	@Override
	public void run() {

		// With no activity attached, nothing is shown and host.dialog keeps its previous value.
		if (this.host.activity != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this.host.activity);
			builder.setTitle("確認");
			builder.setMessage("ダウンロードデータを削除しました。\nアプリを終了します。");
			builder.setNegativeButton("OK", new AlertOkListener(this));
			builder.setOnCancelListener(new OwnerCancelListener(this));
			this.host.dialog = builder.create();
			this.host.dialog.setOnDismissListener(new OwnerDismissListener(
					this));
			this.host.dialog.show();
		}
	}

	final DialogThread host;
	boolean active;

	DeleteCompleteRunnable(DialogThread host) {
		this.active = true;
		this.host = host;
	}
}
