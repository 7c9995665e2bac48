/*
 * When a dialog is cancelled, sets the finished flag on the host of the owning
 * DeleteCompleteRunnable and changes nothing else.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

/**
 * ダイアログがキャンセルされた場合に、ここが反応する。
 */
class OwnerCancelListener implements DialogInterface.OnCancelListener {
	final DeleteCompleteRunnable owner;

	OwnerCancelListener(DeleteCompleteRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		owner.host.finished = true;
	}
}
