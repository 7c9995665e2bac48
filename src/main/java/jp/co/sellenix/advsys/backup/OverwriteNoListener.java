/*
 * No on the overwrite question stores a refusal, then dismisses, so the loop sees confirmed as
 * false and drops the export.
 */
package jp.co.sellenix.advsys.backup;

import android.content.DialogInterface;

class OverwriteNoListener implements DialogInterface.OnClickListener
{
	final ShowOverwriteConfirmRunnable owner;
	
	OverwriteNoListener(ShowOverwriteConfirmRunnable _owner)
	{
		owner = _owner;
	}
	
	public void onClick(DialogInterface arg0, int arg1) {
		owner.owner.confirmed=false;
		arg0.dismiss();
	}

}
