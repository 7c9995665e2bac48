/*
 * Back-key listener for DownloadStartDialog. It dismisses and clears the owner's dialog, stops the
 * loop and finishes the activity, and it needs the dialog field to be non-null when called.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

/**
 * キャンセル時にダイアログを閉じて終了する.
 */
class ResetOnCancel implements DialogInterface.OnCancelListener {
	final DownloadStartDialog owner;

	ResetOnCancel(DownloadStartDialog owner) {
		this.owner = owner;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		// 戻るボタンが押された時、キャンセルとして処理する
		// ダイアログをクローズし、ループを止めてActivityを終了
		owner.owner.dialog.dismiss();
		owner.owner.dialog = null;
		owner.owner.stopLoop();
		owner.owner.activity.finish();
	}
}
