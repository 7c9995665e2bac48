/*
 * Yes on the overwrite question stores approval before dismissing, so the loop goes on to write
 * over the existing archive.
 */
package jp.co.sellenix.advsys.backup;

import android.content.DialogInterface;

class OverwriteYesListener implements DialogInterface.OnClickListener
{
	final ShowOverwriteConfirmRunnable owner;
	
	OverwriteYesListener(ShowOverwriteConfirmRunnable _owner)
	{
		owner = _owner;
	}
	
	public void onClick(DialogInterface arg0, int arg1) {
		owner.owner.confirmed=true;
		arg0.dismiss();
	}
}
