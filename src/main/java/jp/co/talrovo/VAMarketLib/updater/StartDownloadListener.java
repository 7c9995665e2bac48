/*
 * Handles the アップデート button: shows a download spinner, then asks the owner's KineticUpdater to
 * fetch the APK; the result arrives through the updater callbacks.
 */
package jp.co.talrovo.VAMarketLib.updater;

import android.content.DialogInterface;

/**
 * ダウンロード開始ボタン
 */
class StartDownloadListener implements DialogInterface.OnClickListener {
	final AutoUpdater owner;
	StartDownloadListener(AutoUpdater owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.showProgress("アプリケーションの新しいバージョンをダウンロード中…。");
		owner.updater.startDownload();
	}
}
