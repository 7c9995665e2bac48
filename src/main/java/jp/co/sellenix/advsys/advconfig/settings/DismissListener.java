/*
 * Dismiss listener for ConfirmDialog that clears postWaiting on the dialog's TaskConfig whenever
 * the dialog closes, by any means.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener {
	/** 親オブジェクト.*/
	final ConfirmDialog owner;
	/** コンストラクタ.*/
	DismissListener(ConfirmDialog owner) {
		this.owner = owner;
	}
	/** ダイアログが非表示で通知されます.*/
	@Override
	public void onDismiss(DialogInterface dialog) {
		owner.owner.postWaiting = false;
	}
}
