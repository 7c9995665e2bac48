/*
 * After a failed download, closes the spinner and reports completion through onNoUpdate.
 */
package jp.co.talrovo.VAMarketLib.updater;

/**
 * ダウンロードエラー
 */
class DownloadErrorTask implements Runnable {
	final AutoUpdater owner;
	DownloadErrorTask(AutoUpdater owner) {
		this.owner = owner;
	}
	@Override
	public void run() {
		owner.dismissProgress();
		owner.notifyFinished();
	}
}
