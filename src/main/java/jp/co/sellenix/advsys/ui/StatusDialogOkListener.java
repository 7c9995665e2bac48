/*
 * Handler for the status dialog's OK button with an empty body; the dialog closes and its dismiss
 * listener runs.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

class  StatusDialogOkListener implements DialogInterface.OnClickListener
{
	/** 親 */
	final StatusDialogRunner owner;

	StatusDialogOkListener(StatusDialogRunner owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which)
	{
	}
}
