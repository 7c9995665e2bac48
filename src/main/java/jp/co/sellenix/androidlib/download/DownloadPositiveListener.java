/*
 * When the positive button is pressed, copies the adapter's selected index into the DownloadDialog
 * and sets its cancelled and failed flags; nothing else changes here.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class DownloadPositiveListener implements DialogInterface.OnClickListener {
	final DownloadDialog owner;
	
	DownloadPositiveListener(DownloadDialog owner) {
		this.owner = owner;
	}
		//ダウンロードボタンが押された場合の動作
		@Override
		public void onClick(DialogInterface dialog, int which) {
			owner.selectedIndex = owner.selector.getSelectedIndex();
			owner.flagCancelled = true;
			owner.flagFailed = true;
		}
	}
