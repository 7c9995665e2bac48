/*
 * Positive-button handler for the start-download confirmation dialog; a click calls startTransfer,
 * which resumes polling and calls the service's pauseDownload.
 */
package jp.co.talrovo.VAMarketLib.Downloader;

import android.content.DialogInterface;

class StartDownloadListener implements DialogInterface.OnClickListener {
	final DownloadManager owner;

	StartDownloadListener(final DownloadManager owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface di, int which) {
		owner.startTransfer();
	}
}
