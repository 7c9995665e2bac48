/*
 * Handles cancelling the storage-full notice by picking the step to return to from DownComp,
 * nCheckType and mIsExist.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class StorageFullBackCancelListener implements DialogInterface.OnCancelListener
{
	final StorageFullBackDialog owner;
	
	StorageFullBackCancelListener(StorageFullBackDialog parent)
	{
		owner = parent;
	}
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		// Step back to the earliest screen that still offers a choice
		owner.owner.step = DownloadStep.SELECTDIRECTORY;
		if(!owner.owner.DownComp)
		{
			owner.owner.step = DownloadStep.SELECTLISTFILE;
			if(!owner.owner.mIsExist)
			{
				owner.owner.step = DownloadStep.INIT;
			}
		}
		else if(owner.owner.nCheckType <= 1)
		{
			owner.owner.step = DownloadStep.SELECTLISTFILE;
			if(!owner.owner.mIsExist)
			{
				owner.owner.step = DownloadStep.INIT;
			}
		}
	}
}
