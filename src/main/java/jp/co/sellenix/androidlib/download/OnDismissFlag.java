/*
 * Dismiss listener for DownloadStartDialog that sets its owner's retf and clears its dialog field,
 * the same steps ClearDialogOnDismiss takes for ConfirmDialogTask.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

/**
 * 完了フラグON,dialog参照をクリア.
 */
class OnDismissFlag implements DialogInterface.OnDismissListener {
	final DownloadStartDialog owner;

	OnDismissFlag(DownloadStartDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		owner.owner.retf = true;
		owner.owner.dialog = null;
	}
}
