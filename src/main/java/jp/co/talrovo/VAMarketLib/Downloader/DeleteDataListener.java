/*
 * Button handler for DownloadManager's download-cancelled dialog; a click calls notifyError, so
 * the callback receives onError.
 */
package jp.co.talrovo.VAMarketLib.Downloader;

import android.content.DialogInterface;

class DeleteDataListener implements DialogInterface.OnClickListener {
	final DownloadManager owner;

	DeleteDataListener(final DownloadManager owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface di, int which2) {
		owner.notifyError();
	}
}
