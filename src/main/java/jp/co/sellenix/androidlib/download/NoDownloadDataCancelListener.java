/*
 * Treats cancelling the no-data notice like its back button: pending is cleared and the thread
 * goes back to directory selection.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class NoDownloadDataCancelListener implements DialogInterface.OnCancelListener
{
	final NoDownloadDataDialog owner;
	
	NoDownloadDataCancelListener(NoDownloadDataDialog parent)
	{
		owner = parent;
	}
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		owner.pending = false;
		owner.activity.step = DownloadStep.SELECTDIRECTORY;
	}
}
