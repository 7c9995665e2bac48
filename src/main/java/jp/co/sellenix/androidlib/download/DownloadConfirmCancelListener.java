/*
 * Handles cancelling the download confirmation by choosing the step to return to: directory
 * selection if the download is complete, otherwise list-file selection, or INIT when mIsExist is
 * false.
 */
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
