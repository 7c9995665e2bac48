/*
 * Loads the download list into the shared AdvActivity.downloader from the controller's list and
 * target directories. It then runs an Md5CheckTask over the downloader's entry names. The result
 * goes to DownloadResultListener, which stops the thread or shows the retry dialog.
 */
package jp.co.sellenix.androidlib.download;

import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.androidlib.util.md5.Md5CheckTask;

/**
 * ダウンロード・検証を開始する.
 */
class StartDownloadAction implements Runnable {
	final DownloadThread owner;

	StartDownloadAction(DownloadThread owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// ダウンロード対象の設定
		AdvActivity.downloader.loadAndCheck(owner.controller.getListDir(), owner.controller.getTargetDir(),DownloadDialogBase.getListFileName());
		// チェックタスクを実行する
		Md5CheckTask md5 = new Md5CheckTask(owner.activity,false,AdvActivity.downloader.getEntryNames());
		// loadAndCheck has to run first because the entry names come from that same downloader;
		// the listener is set before execute starts the task.
		md5.setListener((new DownloadResultListener(this)));
		md5.execute(new Void[0]);
	}
}
