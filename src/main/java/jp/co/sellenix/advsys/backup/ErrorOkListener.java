/*
 * OK button of the export-failure dialog; it only dismisses, leaving any flag change to the
 * dialog's dismiss listener.
 */
package jp.co.sellenix.advsys.backup;

import android.content.DialogInterface;

class ErrorOkListener implements DialogInterface.OnClickListener
{
	final ShowErrorRunnable owner;

	ErrorOkListener(ShowErrorRunnable _owner)
	{
		owner = _owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
