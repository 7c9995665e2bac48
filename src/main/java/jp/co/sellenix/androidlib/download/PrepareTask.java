/*
 * Runnable posted by DownloadThread.run to start the list file download on the handler's thread.
 */
package jp.co.sellenix.androidlib.download;

class PrepareTask implements Runnable {
	final DownloadThread owner;

	PrepareTask(DownloadThread owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.controller.startListDownload();
	}
}
