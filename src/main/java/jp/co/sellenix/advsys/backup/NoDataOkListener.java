/*
 * OK button of the no-save-data message; dismissing triggers the listener that releases the export
 * loop.
 */
package jp.co.sellenix.advsys.backup;

import android.content.DialogInterface;

class NoDataOkListener implements DialogInterface.OnClickListener
{
	final ShowNoDataRunnable owner;

	NoDataOkListener(ShowNoDataRunnable _owner)
	{
		owner = _owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
