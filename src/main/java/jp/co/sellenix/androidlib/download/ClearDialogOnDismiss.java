/*
 * When ConfirmDialogTask's dialog closes by any route, sets the owning thread's retf flag and
 * clears its dialog field, marking the confirmation as over.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

/**
 * 完了フラグをON、dialog参照をクリア.
 */
class ClearDialogOnDismiss implements DialogInterface.OnDismissListener {
	final ConfirmDialogTask owner;

	ClearDialogOnDismiss(ConfirmDialogTask owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		owner.owner.retf = true;
		owner.owner.dialog = null;
	}
}
