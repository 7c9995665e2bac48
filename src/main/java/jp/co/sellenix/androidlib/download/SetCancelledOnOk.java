/*
 * OK-button path of InterruptedDialogTask's dialog. It sets DoEndFlg before stopping the loop and
 * finishing the activity, so the flag is set when the loop ends.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

/**
 * Cancelledフラグを設定.
 */
class SetCancelledOnOk implements DialogInterface.OnClickListener {
	final InterruptedDialogTask owner;

	SetCancelledOnOk(InterruptedDialogTask owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.owner.DoEndFlg = true;
		owner.owner.stopLoop();
		owner.owner.activity.finish();
	}
}
