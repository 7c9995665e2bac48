/*
 * Handles exit on the storage-full dialog by stopping the download thread's loop and then
 * finishing the activity, matching the cancel path.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class StorageFullDialogExitListener implements DialogInterface.OnClickListener
{
	final StorageFullDialog owner;
	
	StorageFullDialogExitListener(StorageFullDialog parent)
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
