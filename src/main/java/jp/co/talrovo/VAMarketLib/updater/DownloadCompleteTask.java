/*
 * Runs on the updater's Handler after the download: closes the spinner, launches installation,
 * then reports completion.
 */
package jp.co.talrovo.VAMarketLib.updater;

/**
 * ダウンロード完了
 */
class DownloadCompleteTask implements Runnable {
	final AutoUpdater owner;
	DownloadCompleteTask(AutoUpdater owner) {
		this.owner = owner;
	}
	@Override
	public void run() {
		owner.dismissProgress();
		owner.updater.installApk();
		owner.notifyFinished();
	}
}
