/*
 * Negative-button listener for DownloadStartDialog. It sets breakFlg, dismisses and clears the
 * owner's dialog, stops the loop and finishes the activity.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

/**
 * OnClickされたらダイアログを閉じてこのActivityはfinishする。
 */
class OnNegativeFinish implements DialogInterface.OnClickListener {
	final DownloadStartDialog owner;

	OnNegativeFinish(DownloadStartDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// ダイアログをクローズして終了
		owner.owner.breakFlg = true;
		// The dismissal has to come before the field is nulled, because it goes through that same
		// reference.
		owner.owner.dialog.dismiss();
		owner.owner.dialog = null;
		owner.owner.stopLoop();
		owner.owner.activity.finish();
	}

}
