/*
 * Shows an end-of-download dialog whose title and message come from the AppResources ids. The OK
 * and cancel listeners do nothing themselves. Any way of closing the dialog therefore reaches
 * FinishOnDismiss, which sets DoEndFlg, stops the loop and finishes the activity.
 */
package jp.co.sellenix.androidlib.download;

import android.app.AlertDialog;

import jp.co.sellenix.androidlib.AppResources;

/**
 * リソースのタイトルとメッセージでダイアログを表示し、閉じたら終了する.
 */
class CompletionDialogTask implements Runnable {
	final DownloadThread owner;

	CompletionDialogTask(DownloadThread owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.activity != null) {
			AlertDialog.Builder db = new AlertDialog.Builder(owner.activity);
			db.setTitle(owner.activity.getText(AppResources.downloadEndTitle));
			db.setMessage((String)owner.activity.getText(AppResources.downloadEndMessage));
			db.setPositiveButton("OK", new EmptyClickOk(this));
			db.setOnCancelListener(new EmptyCancel(this));
			// The dismiss listener is attached to the created dialog, so it fires for the OK
			// button and the back key alike.
			owner.dialog = db.create();
			owner.dialog.setOnDismissListener(new FinishOnDismiss(this));
			owner.dialog.show();
		}
	}
}
