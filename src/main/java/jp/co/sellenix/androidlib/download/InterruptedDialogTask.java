/*
 * Shows the download-interrupted dialog on the owning thread's activity and stores it in the
 * thread's dialog field. OK and back both end the session through SetCancelledOnOk and
 * SetCancelledOnCancel. No dismiss listener is set, so the dialog field keeps its reference after
 * closing.
 */
package jp.co.sellenix.androidlib.download;

import android.app.AlertDialog;

/**
 * ダウンロード中断のダイアログを表示する.
 */
class InterruptedDialogTask implements Runnable {
	final DownloadThread owner;

	InterruptedDialogTask(DownloadThread owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.activity != null) {
			AlertDialog.Builder db = new AlertDialog.Builder(owner.activity);
			db.setTitle("ダウンロード中断");
			db.setMessage("ダウンロードが中断されました。\n次回アプリ実行時にダウンロードを再開します。\n");
			db.setPositiveButton("OK", new SetCancelledOnOk(this));
			db.setOnCancelListener(new SetCancelledOnCancel(this));
			owner.dialog = db.create();
			owner.dialog.show();
		}
	}
}
