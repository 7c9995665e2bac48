/*
 * OK listener for CompletionDialogTask that does nothing itself; the dialog closes on the click,
 * and FinishOnDismiss then ends the activity.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

/**
 * 何もしない.
 */
class EmptyClickOk implements DialogInterface.OnClickListener {
	final CompletionDialogTask owner;

	EmptyClickOk(CompletionDialogTask owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
