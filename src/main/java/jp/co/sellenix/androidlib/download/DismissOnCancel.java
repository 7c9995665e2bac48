/*
 * Back-key listener for ConfirmDialogTask's dialog. It dismisses the dialog, which fires
 * ClearDialogOnDismiss, and it skips the dismissal when no dialog is passed.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

/**
 * キャンセル時にダイアログを閉じる.
 */
class DismissOnCancel implements DialogInterface.OnCancelListener {
	final ConfirmDialogTask owner;

	DismissOnCancel(ConfirmDialogTask owner) {
		this.owner = owner;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// 戻るボタンが押された時、キャンセルとして処理する
		if (dialog != null) {
			dialog.dismiss();
		}
	}

}
