package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class DownloadConfirmNeutralListener implements DialogInterface.OnClickListener
{
	final DownloadConfirmDialog owner;
	
	DownloadConfirmNeutralListener(DownloadConfirmDialog parent)
	{
		owner = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Steps back to SELECTDIRECTORY with network. Offline it goes to SELECTLISTFILE, or to
		// INIT when usingExisting is false.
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
