/*
 * Back-key path of InterruptedDialogTask's dialog. It sets DoEndFlg, stops the thread's loop and
 * finishes the activity, the same steps SetCancelledOnOk takes for the OK button.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

/**
 * Cancelledフラグを設定.
 */
class SetCancelledOnCancel implements DialogInterface.OnCancelListener {
	final InterruptedDialogTask owner;

	SetCancelledOnCancel(InterruptedDialogTask owner) {
		this.owner = owner;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		owner.owner.DoEndFlg = true;
		owner.owner.stopLoop();
		owner.owner.activity.finish();
	}
}
