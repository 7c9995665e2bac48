/*
 * Cancel handler for the start-download confirmation dialog; cancelling it calls cancelDownload,
 * which resumes polling and cancels the service download.
 */
package jp.co.talrovo.VAMarketLib.Downloader;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
	final DownloadManager owner;

	DialogCancelListener(final DownloadManager owner) {
		this.owner = owner;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		owner.cancelDownload();
	}
}
