/*
 * Back-key listener for CompletionDialogTask that does nothing itself; the dismissal that follows
 * the cancel still reaches FinishOnDismiss.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

/**
 * 何もしない.
 */
class EmptyCancel implements DialogInterface.OnCancelListener{
	final CompletionDialogTask owner;

	EmptyCancel(CompletionDialogTask owner) {
		this.owner = owner;
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}
}
