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
		owner.owner.state = DownloadStep.SELECTDIRECTORY;
		// Same fallback as the back button, including the choiceIndex check. Keep both in sync.
		if(!owner.owner.networkAvailable)
		{
			owner.owner.state = DownloadStep.SELECTLISTFILE;
			if(!owner.owner.usingExisting)
			{
				owner.owner.state = DownloadStep.INIT;
			}
		}
		else if(owner.owner.choiceIndex <= 1)
		{
			// A choiceIndex of at most 1 moves the step back past directory selection.
			owner.owner.state = DownloadStep.SELECTLISTFILE;
			if(!owner.owner.usingExisting)
			{
				owner.owner.state = DownloadStep.INIT;
			}
		}
	}
}
