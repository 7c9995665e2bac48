/*
 * Download-button listener for ConfirmDialogTask that only sets finishflg. The dismissal after the
 * click then runs ClearDialogOnDismiss, so finishflg is set before retf.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

/**
 * ポジティブボタンクリックでフラグオン.
 */
class SetFlagPositive implements DialogInterface.OnClickListener {
	final ConfirmDialogTask owner;

	SetFlagPositive(ConfirmDialogTask owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.owner.finishflg = true;
	}
}
