package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

/**
 * No on the font dialog: the browser stays open.
 */
class CancelListener implements DialogInterface.OnClickListener {
	final Directory directory;

	CancelListener(Directory directory) {
		this.directory = directory;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
