/*
 * Sets the download thread's retf flag whenever the no-data notice closes, whether by the back
 * button or by cancelling.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class NoDownloadDataDismissListener implements DialogInterface.OnDismissListener
{
	final NoDownloadDataDialog owner;
	
	NoDownloadDataDismissListener(NoDownloadDataDialog parent)
	{
		owner = parent;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		owner.activity.retf = true;
	}
}
