/*
 * Sets retf on the download thread once the storage-full back dialog closes, whether by its button
 * or by cancelling.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class StorageFullBackDismissListener implements DialogInterface.OnDismissListener
{
	final StorageFullBackDialog owner;
	
	StorageFullBackDismissListener(StorageFullBackDialog parent)
	{
		owner = parent;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		owner.owner.retf = true;
	}
}
