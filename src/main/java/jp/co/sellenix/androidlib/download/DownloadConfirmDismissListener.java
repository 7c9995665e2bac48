/*
 * Sets the thread's retf flag when the download confirmation closes by any route, button press or
 * cancel alike.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class DownloadConfirmDismissListener implements DialogInterface.OnDismissListener
{
	final DownloadConfirmDialog owner;
	
	DownloadConfirmDismissListener(DownloadConfirmDialog parent)
	{
		owner = parent;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		owner.owner.retf = true;
	}
}
