/*
 * Button handler for DownloadManager's download-finished dialog; a click calls notifyReady, so the
 * callback receives onReady.
 */
package jp.co.talrovo.VAMarketLib.Downloader;

import android.content.DialogInterface;

class CompleteListener implements DialogInterface.OnClickListener {
	final DownloadManager owner;

	CompleteListener(final DownloadManager owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface di, int which2) {
		owner.notifyReady();
	}
}
