/*
 * OK-button listener for the error dialog; the click does nothing itself, and closing the dialog
 * triggers ErrorDismissListener.
 */
package jp.co.sellenix.androidlib.billing;

import android.content.DialogInterface;

class ErrorDialogClickListener implements DialogInterface.OnClickListener {
	final ErrorDialogTask dialogTask;

	ErrorDialogClickListener(ErrorDialogTask dialogTask) {
		this.dialogTask = dialogTask;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1)
	{
	}
}
