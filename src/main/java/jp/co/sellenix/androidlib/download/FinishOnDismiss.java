/*
 * Dismiss listener for CompletionDialogTask's dialog. It sets DoEndFlg before stopping the loop
 * and finishing the activity, so the flag is already set when the loop stops.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

/**
 * ダイアログが閉じられたら停止してActivityを終了する.
 */
class FinishOnDismiss implements DialogInterface.OnDismissListener {
	final CompletionDialogTask owner;

	FinishOnDismiss(CompletionDialogTask owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Activityの終了
		owner.owner.DoEndFlg = true;
		owner.owner.stopLoop();
		owner.owner.activity.finish();
	}
}
