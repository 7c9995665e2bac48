/*
 * Button handler for DownloadManager's insufficient-space dialog; a click calls notifyComplete, so
 * the callback receives onComplete2.
 */
package jp.co.talrovo.VAMarketLib.Downloader;

import android.content.DialogInterface;

class AppExitListener implements DialogInterface.OnClickListener {
	final DownloadManager owner;

	AppExitListener(final DownloadManager owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface di, int which2) {
		owner.notifyComplete();
	}
}
