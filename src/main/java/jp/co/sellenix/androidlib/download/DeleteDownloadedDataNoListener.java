/*
 * Handles "no" on the delete prompt by clearing the prompt's pending flag and sending the download
 * thread back to directory selection, leaving saved data untouched.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class DeleteDownloadedDataNoListener implements DialogInterface.OnClickListener
{
	final DeleteDownloadedDataDialog owner;
	
	DeleteDownloadedDataNoListener(DeleteDownloadedDataDialog parent)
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
