/*
 * Handles exit on the storage-full notice by stopping the download thread's loop before finishing
 * the activity, the same as cancelling it.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class StorageFullNoticeExitListener implements DialogInterface.OnClickListener
{
	final StorageFullNoticeDialog owner;
	
	StorageFullNoticeExitListener(StorageFullNoticeDialog parent)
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
