/*
 * When a DownloadDialog is dismissed, sets its downloading flag, clears its ready flag and drops
 * its dialog reference.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class DownloadDismissListener implements DialogInterface.OnDismissListener {
	final DownloadDialog owner;
	
	DownloadDismissListener(DownloadDialog owner) {
		this.owner = owner;
	}
		@Override
		public void onDismiss(DialogInterface dialog) {
			owner.flagDownloading = true;
			owner.flagReady = false;
			
			owner.dialog = null;
		}
	}
