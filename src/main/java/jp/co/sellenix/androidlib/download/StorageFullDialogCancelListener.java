/*
 * Handles cancelling the storage-full dialog by ending the session: the thread's loop is stopped
 * first, then the activity is finished.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class StorageFullDialogCancelListener implements DialogInterface.OnCancelListener
{
	final StorageFullDialog owner;
	
	StorageFullDialogCancelListener(StorageFullDialog parent)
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
