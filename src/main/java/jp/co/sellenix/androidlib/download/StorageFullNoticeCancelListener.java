/*
 * Handles cancelling the storage-full notice by stopping the download thread's loop and then
 * finishing the activity, exactly as its exit button does.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class StorageFullNoticeCancelListener implements DialogInterface.OnCancelListener
{
	final StorageFullNoticeDialog owner;
	
	StorageFullNoticeCancelListener(StorageFullNoticeDialog parent)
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
