/*
 * Records a refusal by setting userConfirmed to false before dismissing, so the task abandons this
 * restore attempt.
 */
package jp.co.sellenix.advsys.backup;

import android.content.DialogInterface;

class ConfirmNoListener implements DialogInterface.OnClickListener {
	final ShowRestoreConfirmRunnable owner;

	ConfirmNoListener(ShowRestoreConfirmRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.owner.owner.userConfirmed = false;
		dialog.dismiss();
	}
}
