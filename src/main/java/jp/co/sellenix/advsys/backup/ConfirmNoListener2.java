/*
 * No on the export confirmation stores a negative answer, then dismisses, which in turn releases
 * the loop's wait.
 */
package jp.co.sellenix.advsys.backup;

import android.content.DialogInterface;

class ConfirmNoListener2 implements DialogInterface.OnClickListener
{
	final ShowConfirmRunnable owner;
	
	ConfirmNoListener2(ShowConfirmRunnable _owner)
	{
		owner = _owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		owner.owner.confirmed=false;
		dialog.dismiss();
	}

}
