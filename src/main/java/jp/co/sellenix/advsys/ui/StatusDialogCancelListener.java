/*
 * Cancel handler for the status dialog with an empty body; StatusDialogDismissListener handles the
 * dismiss that follows.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

class  StatusDialogCancelListener implements DialogInterface.OnCancelListener
{
	/** 親 */
	final StatusDialogRunner owner;

	StatusDialogCancelListener(StatusDialogRunner owner) {
		this.owner = owner;
	}

	public void onCancel(DialogInterface dialog)
	{
	}
}
