/*
 * Handles retry by choosing what to restart from listFileReady: the data download through the
 * controller when the list file is ready, otherwise the list download again.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class DownloadErrorRetryDialogRetryListener implements DialogInterface.OnClickListener
{
	final DownloadErrorRetryDialog owner;
	
	DownloadErrorRetryDialogRetryListener(DownloadErrorRetryDialog parent)
	{
		owner = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if(owner.owner.listFileReady)
		{
			owner.owner.controller.startDownload();
		}
		else
		{
			owner.owner.controller.startListDownload();
		}
	}
}
