/*
 * Exit-button listener for ConfirmDialogTask. It stops the owning thread's loop before finishing
 * the activity, and it needs that activity to still be non-null.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

/**
 * クリックで終了.
 */
class FinishOnClick implements DialogInterface.OnClickListener {
	final ConfirmDialogTask owner;

	FinishOnClick(ConfirmDialogTask owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.owner.stopLoop();
		owner.owner.activity.finish();
	}
}
