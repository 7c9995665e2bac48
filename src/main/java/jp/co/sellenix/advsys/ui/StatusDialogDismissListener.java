/*
 * Dismiss handler for the status dialog that sets the frame's waiting flag to false however the
 * dialog closed.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

class  StatusDialogDismissListener implements DialogInterface.OnDismissListener
{
	/** 親 */
	final StatusDialogRunner owner;

	StatusDialogDismissListener(StatusDialogRunner owner) {
		this.owner = owner;
	}

	public void onDismiss(DialogInterface dialog)
	{
		owner.owner.waiting = false;
	}
}
