/*
 * Handles declining saved data by picking the return step: SELECTDIRECTORY when the download is
 * complete, otherwise SELECTLISTFILE, dropping to INIT when mIsExist is false.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class UseSavedDataNoListener implements DialogInterface.OnClickListener
{
	final UseSavedDataDialog owner;
	
	UseSavedDataNoListener(UseSavedDataDialog parent)
	{
		owner = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		owner.owner.step = DownloadStep.SELECTDIRECTORY;
		if(!owner.owner.DownComp)
		{
			owner.owner.step = DownloadStep.SELECTLISTFILE;
			if(!owner.owner.mIsExist)
			{
				owner.owner.step = DownloadStep.INIT;
			}
		}
	}
}
