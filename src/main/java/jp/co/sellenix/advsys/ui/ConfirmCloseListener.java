package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

class ConfirmCloseListener implements DialogInterface.OnClickListener {

	final AdvActivity activity;

	ConfirmCloseListener(AdvActivity activity) {
		this.activity = activity;
	}

	/**
	 * Clearing dialog before finishing stops the dismissed dialog from being shown again
	 * later.
	 */
	public void onClick(DialogInterface dialog, int which) {

		// ダイアログを開放
		dialog.dismiss();
		// 再表示ダイアログとしても破棄
		activity.dialog = null;

		// 現在のアクティビティを終了させる
		((AdvActivity) activity).dialogOwner.finish();
	}
}
