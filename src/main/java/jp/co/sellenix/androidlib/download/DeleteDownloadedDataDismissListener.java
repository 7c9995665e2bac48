/*
 * Sets the download thread's retf flag whenever the delete prompt closes, whether by a button or
 * by cancelling.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class DeleteDownloadedDataDismissListener implements DialogInterface.OnDismissListener
{
	final DeleteDownloadedDataDialog owner;
	
	DeleteDownloadedDataDismissListener(DeleteDownloadedDataDialog parent)
	{
		owner = parent;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		owner.activity.retf = true;
	}
}
