/*
 * Positive-button listener for DownloadStartDialog. It sets sizeCheckFlg before dismissing the
 * dialog and stopping the loop, so the flag is set when the loop ends. The dialog field is not
 * cleared here.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

/**
 * フラグをセットしてダイアログを閉じる.
 */
class OnPositiveDismiss implements DialogInterface.OnClickListener {
	final DownloadStartDialog owner;

	OnPositiveDismiss(DownloadStartDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.owner.sizeCheckFlg = true;
		owner.owner.dialog.dismiss();
		owner.owner.stopLoop();
	}
}
