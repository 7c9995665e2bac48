/*
 * Handles retry by setting retryRequested before stopLoop, so the flag is already set when the
 * loop ends; the activity stays open.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class DownloadErrorDialogRetryListener implements DialogInterface.OnClickListener
{
	final DownloadErrorDialog owner;
	
	DownloadErrorDialogRetryListener(DownloadErrorDialog parent)
	{
		owner = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		owner.owner.retryRequested = true;
		owner.owner.stopLoop();
	}
}
