/*
 * When a DownloadDialog is cancelled, sets its selection index to -1, which is outside any list
 * position, and raises both its cancelled and confirmed flags.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class DownloadCancelListener implements DialogInterface.OnCancelListener {
	final DownloadDialog owner;
	
	DownloadCancelListener(DownloadDialog owner) {
		this.owner = owner;
	}
		@Override
		public void onCancel(DialogInterface dialog) {
			//存在しないストレージパスを指定する
			owner.selectedIndex = -1;
			owner.flagCancelled = true;
			owner.flagConfirmed = true;
		}
	}
