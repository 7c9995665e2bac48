/*
 * OK button of the success message; it only dismisses, and the dismiss listener then releases the
 * export loop.
 */
package jp.co.sellenix.advsys.backup;

import android.content.DialogInterface;

class SaveResultOkListener implements DialogInterface.OnClickListener
{
	final ShowSaveResultRunnable owner;

	SaveResultOkListener(ShowSaveResultRunnable _owner)
	{
		owner = _owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
