/*
 * Runnable posted to the handler by DownloadThread.showDamagedDialog. It builds and shows an alert
 * saying the game data is corrupted and must be downloaded again, and stores it in owner.dialog.
 * Closing it by OK or by cancel reaches DismissListener, which ends the thread's wait.
 */
package jp.co.sellenix.androidlib.download;

import android.app.AlertDialog;

class DamagedDataDialog implements Runnable {
	final DownloadThread owner;

	DamagedDataDialog(DownloadThread owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.activity != null) {
			AlertDialog.Builder build = new AlertDialog.Builder(
					owner.activity);
			build.setTitle("確認");
			build.setMessage("ゲームデータが破損しています。\n再ダウンロードが必要です。");
			build.setPositiveButton("OK", new ConfirmClickListener(this));
			build.setOnCancelListener(new CancelClickListener(this));
			owner.dialog = build.create();
			owner.dialog.setOnDismissListener(new DismissListener(this));
			owner.dialog.show();
		}
	}
}
