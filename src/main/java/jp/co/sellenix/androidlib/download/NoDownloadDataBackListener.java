/*
 * Handles the back button of the no-data notice by clearing the notice's pending flag and
 * returning the download thread to directory selection.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class NoDownloadDataBackListener implements DialogInterface.OnClickListener
{
	final NoDownloadDataDialog owner;
	
	NoDownloadDataBackListener(NoDownloadDataDialog parent)
	{
		owner = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		owner.pending = false;
		owner.activity.step = DownloadStep.SELECTDIRECTORY;
	}
}
