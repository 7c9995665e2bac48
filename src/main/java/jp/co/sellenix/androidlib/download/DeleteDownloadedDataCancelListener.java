/*
 * Handles cancelling the delete-downloaded-data prompt (back key or touch outside) by clearing the
 * prompt's pending flag and returning the download thread to directory selection.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class DeleteDownloadedDataCancelListener implements DialogInterface.OnCancelListener
{
	final DeleteDownloadedDataDialog owner;
	
	DeleteDownloadedDataCancelListener(DeleteDownloadedDataDialog parent)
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
