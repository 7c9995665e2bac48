/*
 * Runs on the UI thread after the check loop and shows the outcome. For STATE_NOT_LICENSED or
 * STATE_SHOW_WARNING, it finishes the activity at once if the message is empty. Otherwise it shows
 * a non-cancelable dialog whose dismissal finishes the activity. For other states, when billing
 * reports state 20592, it shows the billing message in a similar dialog. Either dialog gets a
 * support button only when its info or URL string is non-empty.
 */
package jp.co.sellenix.androidlib.license;

import android.app.AlertDialog;

/**
 * チェック結果を表示するためのRunnable
 */

class ShowResultDialogRunnable implements Runnable {

    
    final LicenseCheckThread thread;
    
    ShowResultDialogRunnable(LicenseCheckThread parent){
        thread = parent;
    }
    
	@Override
	public void run() {

		// Any earlier result dialog is closed first, so only one is tracked in alertDialog.
		if(thread.thiz.alertDialog != null) {
			thread.thiz.alertDialog.dismiss();
			thread.thiz.alertDialog = null;
		}
		
		if(thread.thiz.licenseChecker.state == LicenseChecker.STATE_NOT_LICENSED ||
			thread.thiz.licenseChecker.state == LicenseChecker.STATE_SHOW_WARNING ){

			// With no message there is nothing to show, so the activity ends without a dialog.
			if ("".equals(thread.thiz.licenseChecker.getMessage())) {
				thread.thiz.activity.finish();
			} else {
			    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(thread.thiz.activity);
				alertDialogBuilder.setMessage(thread.thiz.licenseChecker.getMessage());
				// Not cancelable, so only a button closes it. Closing always reaches
				// FinishOnDismissListener and ends the activity.
				alertDialogBuilder.setCancelable(false);
				alertDialogBuilder.setPositiveButton("OK", new CheckerOkListener(this));

				if (!"".equals(thread.thiz.licenseChecker.getInfo())) {
					alertDialogBuilder.setNegativeButton("サポートページ",
							new CheckerSupportListener(this));
				}
				
				thread.thiz.alertDialog = alertDialogBuilder.create();
				thread.thiz.alertDialog.setOnDismissListener(new FinishOnDismissListener(this));
				thread.thiz.alertDialog.show();
			}

		} else {
		    
			// STATE_ALLOWED and unfinished states reach here; without billing, nothing is shown.
			if(thread.thiz.billing != null){
				int billingState = thread.thiz.billing.getState();
				if(billingState == 20592 ){

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(thread.thiz.activity);
					alertDialogBuilder.setMessage(thread.thiz.billing.getMessage());
					alertDialogBuilder.setCancelable(false);
					alertDialogBuilder.setPositiveButton("OK",new BillingOkListener(this));

					if (!"".equals(thread.thiz.billing.getUrl())) {
						alertDialogBuilder.setNegativeButton("サポートページ",new BillingSupportListener(this));
					}
					
					thread.thiz.alertDialog = alertDialogBuilder.create();
					thread.thiz.alertDialog.setOnDismissListener(new BillingFinishOnDismissListener(this));
					thread.thiz.alertDialog.show();						
					

				}
			}
		}

	}// !< Runnable::run()
}// !< Runnable{}
