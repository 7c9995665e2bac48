/*
 * Clears the export task's waiting flag when the space warning closes; the loop then drops the
 * request without exporting.
 */
package jp.co.sellenix.advsys.backup;

import android.content.DialogInterface;

class SpaceWarningDismissListener implements DialogInterface.OnDismissListener
{
	final ShowSpaceWarningRunnable owner;

	SpaceWarningDismissListener(ShowSpaceWarningRunnable _owner)
	{
		owner = _owner;
	}

	public void onDismiss(DialogInterface dialog) {
		owner.owner.waiting=false;
	}
}
