/*
 * Releases the export loop when the overwrite question closes. By then the Yes or No listener has
 * already stored the answer.
 */
package jp.co.sellenix.advsys.backup;

import android.content.DialogInterface;

class OverwriteDismissListener implements DialogInterface.OnDismissListener
{
	final ShowOverwriteConfirmRunnable owner;
	
	OverwriteDismissListener(ShowOverwriteConfirmRunnable _owner)
	{
		owner = _owner;
	}

	public void onDismiss(DialogInterface dialog) {
		owner.owner.waiting=false;
		
	}

}
