/*
 * Sets the thread's retf flag once the use-saved-data question closes, whether a button or a
 * cancel closed it.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class UseSavedDataDismissListener implements DialogInterface.OnDismissListener
{
	final UseSavedDataDialog owner;
	
	UseSavedDataDismissListener(UseSavedDataDialog parent)
	{
		owner = parent;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		owner.owner.retf = true;
	}
}
