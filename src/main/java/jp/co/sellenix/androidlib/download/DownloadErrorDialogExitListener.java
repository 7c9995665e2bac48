/*
 * Handles the exit button of the download error dialog by stopping the thread's loop before
 * finishing the activity, the same as cancelling.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class DownloadErrorDialogExitListener implements DialogInterface.OnClickListener
{
	final DownloadErrorDialog owner;
	
	DownloadErrorDialogExitListener(DownloadErrorDialog parent)
	{
		owner = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		owner.owner.stopLoop();
		owner.owner.activity.finish();
	}
}
