/*
 * When the negative button is pressed, copies the adapter's selected index into the DownloadDialog
 * and sets its cancelled and skipped flags.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class DownloadNegativeListener implements DialogInterface.OnClickListener {
	final DownloadDialog owner;
	
	DownloadNegativeListener(DownloadDialog owner) {
		this.owner = owner;
	}
		//削除ボタン
		@Override
		public void onClick(DialogInterface dialog, int which) {
			owner.selectedIndex = owner.selector.getSelectedIndex();
			owner.flagCancelled = true;
			owner.flagSkipped = true;
		}
	}
