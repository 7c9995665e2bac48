/*
 * Handles exit by finishing the activity without calling stopLoop on the download thread, unlike
 * the cancel listener of the same dialog.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class DownloadErrorRetryDialogExitListener implements DialogInterface.OnClickListener
{
	final DownloadErrorRetryDialog owner;
	
	DownloadErrorRetryDialogExitListener(DownloadErrorRetryDialog parent)
	{
		owner = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		owner.owner.activity.finish();
	}
}
