/*
 * Button handler for the download-failed dialog; a click calls notifyComplete, so the callback
 * receives onComplete2, not onError.
 */
package jp.co.talrovo.VAMarketLib.Downloader;

import android.content.DialogInterface;

class ErrorExitListener implements DialogInterface.OnClickListener {
	final DownloadManager owner;

	ErrorExitListener(final DownloadManager owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface di, int which2) {
		owner.notifyComplete();
	}
}
