/*
 * Cancel-button handler for the horizontal download progress dialog; a click asks the bound
 * service, if any, to cancel.
 */
package jp.co.talrovo.VAMarketLib.Downloader;

import android.content.DialogInterface;

class ServiceStopListener implements DialogInterface.OnClickListener {
	final DownloadManager owner;

	ServiceStopListener(final DownloadManager owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface di, int which2) {
		owner.stopService();
	}
}
