/*
 * OK-button handler for the damaged-data dialog; it does nothing itself, because the alert closes
 * on click and DismissListener reacts to that.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
	final DamagedDataDialog owner;

	ConfirmClickListener(DamagedDataDialog owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
	}
}
