/*
 * OK button of the free-space warning; it only dismisses, leaving the dismiss listener to release
 * the export loop.
 */
package jp.co.sellenix.advsys.backup;

import android.content.DialogInterface;

class SpaceWarningOkListener implements DialogInterface.OnClickListener
{
	final ShowSpaceWarningRunnable owner;

	SpaceWarningOkListener(ShowSpaceWarningRunnable _owner)
	{
		owner = _owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
