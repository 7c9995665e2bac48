/*
 * Clears the owner's progressDialog field whenever the progress dialog closes, by any path, so
 * later dismiss calls skip it; the log call does nothing.
 */
package jp.co.sellenix.androidlib.billing;

import android.content.DialogInterface;

class ProgressDismissListener implements DialogInterface.OnDismissListener {
	final ProgressDialogTask task;

	ProgressDismissListener(ProgressDialogTask task) {
		this.task = task;
	}

	@Override
	public void onDismiss(DialogInterface arg0)
	{
		task.checker.owner.progressDialog = null;
		BillingActivity.logMessage( "プログレスバーが閉じられた" );
	}
}
