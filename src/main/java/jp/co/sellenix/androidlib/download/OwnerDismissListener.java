/*
 * When a dialog is dismissed, sets dialogClosed on the owning DeleteCompleteRunnable's host;
 * cancel and dismiss are tracked in separate host flags.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

/**
 * ダイアログが消える場合に、ここが反応する。
 */
class OwnerDismissListener implements DialogInterface.OnDismissListener {
	final DeleteCompleteRunnable owner;

	OwnerDismissListener(DeleteCompleteRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		owner.host.dialogClosed = true;
	}
}
