/*
 * OK listener for CompletedDialogTask that does nothing itself; the dialog closes on the click,
 * and RefreshOnDismiss then stops the loop.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

/**
 * 何もしない.
 */
class EmptyClickDone implements DialogInterface.OnClickListener {
	final CompletedDialogTask owner;

	EmptyClickDone(CompletedDialogTask owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
