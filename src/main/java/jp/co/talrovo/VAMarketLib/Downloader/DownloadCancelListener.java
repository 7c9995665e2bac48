/*
 * Negative-button handler for the start-download confirmation dialog; a click calls
 * cancelDownload, which resumes polling and asks the service to cancel.
 */
package jp.co.talrovo.VAMarketLib.Downloader;

import android.content.DialogInterface;

class DownloadCancelListener implements DialogInterface.OnClickListener {
	final DownloadManager owner;

	DownloadCancelListener(final DownloadManager owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface di, int which) {
		owner.cancelDownload();
	}
}
