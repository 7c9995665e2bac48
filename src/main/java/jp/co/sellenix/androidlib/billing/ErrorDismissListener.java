/*
 * Clears the checker's dialog reference when the error dialog closes, so the next showDialog does
 * not dismiss an already closed dialog.
 */
package jp.co.sellenix.androidlib.billing;

import android.content.DialogInterface;

class ErrorDismissListener implements DialogInterface.OnDismissListener {
	final ErrorDialogTask dialogTask;

	ErrorDismissListener(ErrorDialogTask dialogTask) {
		this.dialogTask = dialogTask;
	}

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        dialogTask.checker.dialog = null;
    }
}
