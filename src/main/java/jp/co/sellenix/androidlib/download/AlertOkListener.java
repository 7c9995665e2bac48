/*
 * Dialog button handler that, once the OK button is pressed, sets finished on the host of the task
 * it was given.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class AlertOkListener implements DialogInterface.OnClickListener {

	final DeleteCompleteRunnable task;

	AlertOkListener(DeleteCompleteRunnable task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.task.host.finished = true;
	}
}
