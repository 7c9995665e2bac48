/*
 * Runs on the UI thread when BillingChecker starts and shows a spinning, non-cancelable progress
 * dialog on the owner, replacing any earlier one. Its text comes from a LayoutResources resource
 * id, and a null text becomes empty.
 */
package jp.co.sellenix.androidlib.billing;

import android.app.ProgressDialog;

import jp.co.sellenix.androidlib.license.LayoutResources;

class ProgressDialogTask implements Runnable {
	final BillingChecker checker;

	ProgressDialogTask(BillingChecker checker) {
		this.checker = checker;
	}

	@Override
	public void run()
	{
		String message = (String) checker.activity.getResources().getText( LayoutResources.imageRes );

		// 前のプログレスダイアログが残っていた場合は破棄
		if (checker.owner.progressDialog != null) {
			checker.owner.progressDialog.dismiss();
			checker.owner.progressDialog = null;
		}
		// Stored on the owner so that finish, onDestroy and DismissProgressTask can close it.
		checker.owner.progressDialog = new ProgressDialog( checker.activity );

		checker.owner.progressDialog.setMessage( (message == null) ? "" : message );
		checker.owner.progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
		checker.owner.progressDialog.setCancelable( false );

		checker.owner.progressDialog.setOnDismissListener(
			new ProgressDismissListener( this )
		);
		checker.owner.progressDialog.show();

	}
}
