/*
 * Dismiss handler for the damaged-data dialog: it calls stopLoop on the DownloadThread, so the
 * thread's waitLoop returns true.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener {
	final DamagedDataDialog owner;

	DismissListener(DamagedDataDialog owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface arg0) {
		owner.owner.stopLoop();
	}
}
