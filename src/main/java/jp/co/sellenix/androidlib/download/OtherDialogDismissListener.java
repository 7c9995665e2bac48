/*
 * When a dialog is dismissed, records on the owning DownloadTask that the user dismissed it and
 * drops the task's progressDialog reference.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class OtherDialogDismissListener implements DialogInterface.OnDismissListener {
	final DownloadTask owner;
	
	OtherDialogDismissListener(DownloadTask owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		owner.dismissedByUser = true;
		owner.progressDialog = null;
	}

}
