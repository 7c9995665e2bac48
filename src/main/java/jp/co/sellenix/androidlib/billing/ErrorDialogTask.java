/*
 * Runs on the UI thread to build and show a non-cancelable alert with the checker's current
 * message and an OK button. The dialog is stored in checker.dialog so that showDialog can dismiss
 * it, and ErrorDismissListener clears that field when it closes.
 */
package jp.co.sellenix.androidlib.billing;

import android.app.AlertDialog;

class ErrorDialogTask implements Runnable {
	final BillingChecker checker;

  	ErrorDialogTask(BillingChecker checker) {
		this.checker = checker;
	}

	@Override
	public void run()
  	{
		AlertDialog.Builder builder = new AlertDialog.Builder( checker.activity );
		builder.setMessage( checker.message );
		builder.setCancelable  ( false );

		builder.setPositiveButton(
			"OK",
			new ErrorDialogClickListener( this )
		);

		checker.dialog = builder.create();
		checker.dialog.setOnDismissListener(
			new ErrorDismissListener( this )
		);

		checker.dialog.show();

  	}

}
