package jp.co.sellenix.advsys.backup;

import android.content.DialogInterface;

/**
 * Clears the waiting flag, reached through its owner, whenever the dialog is dismissed, however
 * it was closed.
 */
class ClearFlagOnDismiss implements DialogInterface.OnDismissListener {
	final ShowErrorRunnable owner;

	ClearFlagOnDismiss(ShowErrorRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		this.owner.owner.waiting = false;
	}
}
