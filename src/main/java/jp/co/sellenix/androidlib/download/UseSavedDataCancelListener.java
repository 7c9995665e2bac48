/*
 * Handles cancelling the use-saved-data question by returning to SELECTDIRECTORY if DownComp is
 * set, otherwise SELECTLISTFILE, or INIT when mIsExist is false.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class UseSavedDataCancelListener implements DialogInterface.OnCancelListener
{
	final UseSavedDataDialog owner;
	
	UseSavedDataCancelListener(UseSavedDataDialog parent)
	{
		owner = parent;
	}
	
	@Override
	public void onCancel(DialogInterface dialog)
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
