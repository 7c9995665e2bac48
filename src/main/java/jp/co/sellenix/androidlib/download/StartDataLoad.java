/*
 * Attaches the controller's downloadTask to the owning thread's activity, with false as the second
 * argument.
 */
package jp.co.sellenix.androidlib.download;

/**
 * コントローラのダウンロード処理を開始する.
 */
class StartDataLoad implements Runnable {
	final DownloadThread owner;

	StartDataLoad(DownloadThread owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.controller.downloadTask.attach(owner.activity,false);
	}
}
