/*
 * When a dialog is cancelled, closes it through the owning DownloadTask and marks that task as
 * cancelled and no longer active.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class DeleteDialogCancelListener implements DialogInterface.OnCancelListener {
	final DownloadTask owner;

	DeleteDialogCancelListener(DownloadTask owner) {
		this.owner = owner;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		owner.dismissDialog();
		owner.cancelled = true;
		owner.active = false;
	}
}
