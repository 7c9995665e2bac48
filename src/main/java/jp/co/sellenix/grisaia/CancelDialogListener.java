/*
 * Dismisses the support dialog on its negative button; that dismissal then runs
 * ClearDialogListener, which clears the stored reference.
 */
package jp.co.sellenix.grisaia;

import android.content.DialogInterface;

class CancelDialogListener 
implements DialogInterface.OnClickListener
{
	final BillSupportDialogListener owner;

	CancelDialogListener(BillSupportDialogListener listener)
	{
		owner = listener;
	};

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(dialog != null)
		{
			dialog.dismiss();
		}
	}
}
