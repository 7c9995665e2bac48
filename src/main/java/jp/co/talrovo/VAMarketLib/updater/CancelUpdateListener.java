/*
 * Handles the new-version dialog's キャンセル button by reporting onDownloadError to the updater's
 * listener, not onNoUpdate.
 */
package jp.co.talrovo.VAMarketLib.updater;

import android.content.DialogInterface;

/**
 * 「キャンセル」ボタン
 */
class CancelUpdateListener implements DialogInterface.OnClickListener {
	final AutoUpdater owner;
	CancelUpdateListener(AutoUpdater owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.listener.onDownloadError();
	}
}
