/*
 * Shows a non-cancelable message dialog on the engine activity and keeps it in
 * BillingCheckEvent.billDialog. Its single button sets the done flag. Its dismissal clears the
 * shared state and posts engine message 99.
 */
package jp.co.sellenix.grisaia.billing;

import android.app.AlertDialog;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.gr1.R;

class DownloadDialogRunnable implements Runnable {

	final BillingCheckEvent owner;

	DownloadDialogRunnable(BillingCheckEvent owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// A dialog that is still held is dismissed and dropped first, so only one dialog is
		// tracked at a time.
		if (BillingCheckEvent.billDialog != null) {
			BillingCheckEvent.billDialog.dismiss();
			BillingCheckEvent.billDialog = null;
		}
		BillingCheckEvent.billDialog = new AlertDialog.Builder(EngineCore.activity)
				.setMessage(EngineCore.context.getResources().getText(R.string.ad_download_file))
				.setCancelable(false)
				.setPositiveButton("終了", new ExitClickListener(this)).create();
		BillingCheckEvent.billDialog.setOnDismissListener(new DownloadDismissListener(this));
		BillingCheckEvent.billDialog.show();
	}

}
