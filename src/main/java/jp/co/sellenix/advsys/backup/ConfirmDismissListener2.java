/*
 * Releases the export loop's wait when the export confirmation closes, whether by a button or by
 * cancelling.
 */
package jp.co.sellenix.advsys.backup;

import android.content.DialogInterface;

class ConfirmDismissListener2 implements DialogInterface.OnDismissListener
{

	final ShowConfirmRunnable owner;
	
	ConfirmDismissListener2(ShowConfirmRunnable _owner)
	{
		owner = _owner;
	}

	public void onDismiss(DialogInterface dialog) {
		owner.owner.waiting=false;
	}

}
