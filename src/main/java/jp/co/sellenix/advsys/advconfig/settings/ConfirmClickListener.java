/*
 * Positive-button listener for ConfirmDialog: a click sets postSucceeded to true on the dialog's
 * TaskConfig, reached through two owner links.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
	/** 親オブジェクト.	 */
	final ConfirmDialog owner;
	/** コンストラクタ. */
	ConfirmClickListener(ConfirmDialog owner) {
		this.owner = owner;
	}
	/** はいがクリックされた場合に通知されます. */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.owner.postSucceeded = true;
	}
}
