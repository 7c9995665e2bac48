/*
 * Handles the back button of the storage-full dialog, using the same step choice as its cancel
 * listener.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class StorageFullBackListener implements DialogInterface.OnClickListener
{
	final StorageFullBackDialog owner;
	
	StorageFullBackListener(StorageFullBackDialog parent)
	{
		owner = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Step back to the earliest screen that still offers a choice
		owner.owner.step = DownloadStep.SELECTDIRECTORY;
		// Example: DownComp false with mIsExist true gives SELECTLISTFILE, and both false gives
		// INIT; DownComp true with nCheckType above 1 keeps SELECTDIRECTORY.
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
