/*
 * Back-key listener for CompletedDialogTask's dialog. It dismisses the dialog so that
 * RefreshOnDismiss stops the loop, and it needs a non-null dialog argument.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

/**
 * キャンセル時にダイアログを閉じる.
 */
class DismissOnCancelDone implements DialogInterface.OnCancelListener {
	final CompletedDialogTask owner;

	DismissOnCancelDone(CompletedDialogTask owner) {
		this.owner = owner;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// 戻るボタンが押された時には、キャンセルとして処理する
		dialog.dismiss();
	}

}
