/*
 * Treats cancelling the download error dialog like pressing exit: the download thread's loop is
 * stopped, then the activity is finished.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class DownloadErrorDialogCancelListener implements DialogInterface.OnCancelListener
{
	final DownloadErrorDialog owner;
	
	DownloadErrorDialogCancelListener(DownloadErrorDialog parent)
	{
		owner = parent;
	}
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		owner.owner.stopLoop();
		owner.owner.activity.finish();
	}
}
