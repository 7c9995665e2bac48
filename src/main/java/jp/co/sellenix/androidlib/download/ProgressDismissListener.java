/*
 * Dismiss handler for the progress dialog built by DeleteWaitRunnable; any dismissal sets
 * dialogClosed on that task's host.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class ProgressDismissListener implements DialogInterface.OnDismissListener {

	final DeleteWaitRunnable task;

	ProgressDismissListener(DeleteWaitRunnable task) {
		this.task = task;
	}

	@Override
	public void onDismiss(DialogInterface arg0) {
		this.task.host.dialogClosed = true;
	}
}
