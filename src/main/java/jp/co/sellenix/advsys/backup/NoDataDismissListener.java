/*
 * Clears the export task's waiting flag when the no-save-data message closes, so the loop can end
 * the request.
 */
package jp.co.sellenix.advsys.backup;

import android.content.DialogInterface;

class NoDataDismissListener implements DialogInterface.OnDismissListener
{
	final ShowNoDataRunnable owner;

	NoDataDismissListener(ShowNoDataRunnable _owner)
	{
		owner = _owner;
	}

	public void onDismiss(DialogInterface dialog) {
		owner.owner.waiting=false;
	}
}
