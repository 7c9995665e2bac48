/*
 * Shows a storage-full dialog with the caller's message and only an exit button. Exit and cancel
 * both stop the thread's loop and finish the activity, and no dismiss listener is set.
 */
package jp.co.sellenix.androidlib.download;

import android.app.AlertDialog;

class StorageFullDialog implements Runnable
{
	final DownloadThread owner;
	
	private final String message;
	
	StorageFullDialog(DownloadThread parent, String message)
	{
		owner = parent;
		this.message = message;
	}
	
	@Override
	public void run()
	{
		if(owner.activity != null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
			builder.setTitle("空き容量不足");
			builder.setMessage(message);
			builder.setNegativeButton("終了", new StorageFullDialogExitListener(this));
			builder.setOnCancelListener(new StorageFullDialogCancelListener(this));
			
			owner.dialog = builder.create();
			owner.dialog.show();
		}
	}
}
