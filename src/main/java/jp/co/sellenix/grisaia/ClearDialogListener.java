/*
 * Runs whenever the support dialog is dismissed and sets the activity's dialog field back to null.
 */
package jp.co.sellenix.grisaia;

import android.content.DialogInterface;

class ClearDialogListener 
implements DialogInterface.OnDismissListener
{
	final BillSupportDialogListener owner;

	ClearDialogListener(BillSupportDialogListener listener)
	{
		owner = listener;
	};

	@Override
	public void onDismiss(DialogInterface dialog) {
		owner.activity.dialog = null;
	}
}
