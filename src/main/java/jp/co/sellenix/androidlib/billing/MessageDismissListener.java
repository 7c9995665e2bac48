/*
 * When the message dialog closes, clears the poll thread's dialog reference and the shared
 * message, so the next postMessage opens a new dialog with only its own text.
 */
package jp.co.sellenix.androidlib.billing;

import android.content.DialogInterface;

class MessageDismissListener implements DialogInterface.OnDismissListener {
	final ShowMessageTask task;

	MessageDismissListener(ShowMessageTask task) {
		this.task = task;
	}

    @Override
    public void onDismiss(DialogInterface dialog)
    {
		task.pollThread.dialog = null;
		BillingPollThread.message = "";
	}
}
