/*
 * Closes the task's error dialog when its button is pressed, which then runs that dialog's dismiss
 * listener.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	final ErrorDialogRunnable parent;

	DismissClickListener(ErrorDialogRunnable parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		parent.task.dialog.dismiss();
	}
}
