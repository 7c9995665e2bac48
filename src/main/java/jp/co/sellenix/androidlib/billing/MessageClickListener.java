/*
 * OK-button listener for the poll thread's message dialog; it does nothing itself, and closing the
 * dialog runs MessageDismissListener.
 */
package jp.co.sellenix.androidlib.billing;

import android.content.DialogInterface;

class MessageClickListener implements DialogInterface.OnClickListener {
	final ShowMessageTask task;

	MessageClickListener(ShowMessageTask task) {
		this.task = task;
	}
	
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		
	}
}
