/*
 * Shows a confirmation dialog with the given message, offering download or exit, on the owning
 * DownloadThread's activity. Download sets finishflg. Exit stops the loop and finishes the
 * activity. Back dismisses the dialog. Each way of closing runs ClearDialogOnDismiss, which sets
 * retf and clears the thread's dialog field, so finishflg is already decided when retf turns true.
 */
package jp.co.sellenix.androidlib.download;

import android.app.AlertDialog;

/**
 * ダウンロードの確認ダイアログを表示する.
 */
class ConfirmDialogTask implements Runnable {
	final DownloadThread owner;

	@SuppressWarnings("unused")
	private final String message;
	@SuppressWarnings("unused")
	private boolean shown;

	ConfirmDialogTask(DownloadThread owner, String message) {
		this.owner = owner;
		this.message = message;
		shown = true;
	}

	@Override
	public void run() {
		shown = true;
		if (owner.activity != null) {
			AlertDialog.Builder db = new AlertDialog.Builder(owner.activity);
			db.setTitle("確認");
			db.setMessage(message);
			db.setOnCancelListener(new DismissOnCancel(this));
			db.setPositiveButton("ダウンロード", new SetFlagPositive(this));
			db.setNegativeButton("終了", new FinishOnClick(this));
			owner.dialog = db.create();
			// Set after create() on the dialog itself, so button presses and cancels both end
			// here.
			owner.dialog.setOnDismissListener(new ClearDialogOnDismiss(this));
			owner.dialog.show();
		}
	}
}
