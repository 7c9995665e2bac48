/*
 * Cancel handler for the damaged-data dialog: dismissing the dialog fires DismissListener, which
 * releases the waiting download thread.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnCancelListener {
	final DamagedDataDialog owner;

	CancelClickListener(DamagedDataDialog owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onCancel(DialogInterface arg0) {
		arg0.dismiss();
	}
}
