/*
 * Handles cancelling this error dialog by stopping the download thread's loop and then finishing
 * the activity, unlike its exit button, which only finishes.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class DownloadErrorRetryDialogCancelListener implements DialogInterface.OnCancelListener
{
	final DownloadErrorRetryDialog owner;
	
	DownloadErrorRetryDialogCancelListener(DownloadErrorRetryDialog parent)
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
