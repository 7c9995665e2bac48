package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class DownloadConfirmCancelListener implements DialogInterface.OnCancelListener
{
	final DownloadConfirmDialog owner;
	
	DownloadConfirmCancelListener(DownloadConfirmDialog parent)
	{
		owner = parent;
	}
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		// Cancel steps back exactly as the no button does. Keep the two in sync.
		owner.owner.state = DownloadStep.SELECTDIRECTORY;
		if(!owner.owner.networkAvailable)
		{
			owner.owner.state = DownloadStep.SELECTLISTFILE;
			if(!owner.owner.usingExisting)
			{
				owner.owner.state = DownloadStep.INIT;
			}
		}
	}
}
