/*
 * When the server reports no newer version, closes the checking spinner and reports completion.
 */
package jp.co.talrovo.VAMarketLib.updater;

/**
 * 新しいバージョンが見つからなかったとき
 */
class NoUpdateTask implements Runnable {
	final AutoUpdater owner;
	NoUpdateTask(AutoUpdater owner) {
		this.owner = owner;
	}
	@Override
	public void run() {
		owner.dismissProgress();
		owner.notifyFinished();
	}
}
