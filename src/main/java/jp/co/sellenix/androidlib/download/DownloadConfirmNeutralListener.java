/*
 * Handles the "no" (neutral) button of the download confirmation, choosing the step exactly as
 * cancelling does: SELECTDIRECTORY when DownComp is set, otherwise SELECTLISTFILE, or INIT if
 * mIsExist is false.
 */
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
