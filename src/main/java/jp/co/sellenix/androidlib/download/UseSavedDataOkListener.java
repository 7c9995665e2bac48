/*
 * Handles accepting saved data by storing the selected item's key as the download path, then
 * setting finishflg on the thread, the same as the download confirmation's yes.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class UseSavedDataOkListener implements DialogInterface.OnClickListener
{
	final UseSavedDataDialog owner;
	
	UseSavedDataOkListener(UseSavedDataDialog parent)
	{
		owner = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		owner.owner.saveDownloadPath(owner.owner.mSelectItem.key);
		owner.owner.finishflg = true;
	}
}
