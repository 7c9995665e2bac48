/*
 * Dismiss listener for CompletedDialogTask's dialog. Stopping the owning thread's loop is its only
 * effect, so OK and back both end the wait.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

/**
 * ダイアログが閉じられたらループを止める.
 */
class RefreshOnDismiss implements DialogInterface.OnDismissListener {
	final CompletedDialogTask owner;

	RefreshOnDismiss(CompletedDialogTask owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		owner.owner.stopLoop();
	}
}
