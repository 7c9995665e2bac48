/*
 * Builds and shows the download-finished dialog on the owning DownloadThread's activity and stores
 * it in the thread's dialog field. Whether it is closed by OK or by back, the dialog ends in
 * RefreshOnDismiss, which stops the thread's loop.
 */
package jp.co.sellenix.androidlib.download;

import android.app.AlertDialog;

/**
 * ダウンロード完了のダイアログを表示する.
 */
class CompletedDialogTask implements Runnable  {
	final DownloadThread owner;

	CompletedDialogTask(DownloadThread owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// With no activity nothing is shown, and nothing here stops the loop.
		if(owner.activity!=null) {
			AlertDialog.Builder db = new AlertDialog.Builder(owner.activity);
			db.setTitle("確認");
			db.setMessage("ダウンロードが正常に終了しました。\n");
			db.setPositiveButton("OK", new EmptyClickDone(this));
			db.setOnCancelListener(new DismissOnCancelDone(this));
			owner.dialog = db.create();
			owner.dialog.setOnDismissListener(new RefreshOnDismiss(this));
			owner.dialog.show();
		}
	}
}
