/*
 * Runs on the UI thread to show a non-cancelable alert with the shared BillingPollThread message
 * and an OK button. It stores the dialog in the poll thread's field so postMessage appends to it,
 * and MessageDismissListener clears that field on close.
 */
package jp.co.sellenix.androidlib.billing;

import android.app.AlertDialog;

class ShowMessageTask implements Runnable {
	final BillingPollThread pollThread;

	ShowMessageTask(BillingPollThread pollThread) {
		this.pollThread = pollThread;
	}
	
	@Override
	public void run()
  	{
		AlertDialog.Builder builder = new AlertDialog.Builder( pollThread.activity );
		builder.setMessage( BillingPollThread.message );
		builder.setCancelable  ( false );

		builder.setPositiveButton(
			"OK",
			new MessageClickListener( this )
		);

		pollThread.dialog = builder.create();
		pollThread.dialog.setOnDismissListener(
			new MessageDismissListener( this )
		);

		pollThread.dialog.show();

  	}
	
}
