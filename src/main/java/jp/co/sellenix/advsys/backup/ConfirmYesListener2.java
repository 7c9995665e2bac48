/*
 * Yes on the export confirmation stores approval before dismissing, so the answer is set before
 * the wait ends.
 */
package jp.co.sellenix.advsys.backup;

import android.content.DialogInterface;

class ConfirmYesListener2 implements DialogInterface.OnClickListener
{
	final ShowConfirmRunnable owner;
	
	ConfirmYesListener2(ShowConfirmRunnable _owner)
	{
		owner = _owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		owner.owner.confirmed=true;
		dialog.dismiss();
	}

}
