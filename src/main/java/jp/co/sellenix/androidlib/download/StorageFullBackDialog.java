/*
 * Shows a storage-full dialog with the caller's message and a single back button. Back and cancel
 * choose the return step, and dismissal sets the thread's retf flag.
 */
package jp.co.sellenix.androidlib.download;

import android.app.AlertDialog;

class StorageFullBackDialog implements Runnable
{
	final DownloadThread owner;
	
	private final String message;
	
	StorageFullBackDialog(DownloadThread parent, String message)
	{
		owner = parent;
		this.message = message;
	}
	
	@Override
	public void run()
	{
		// Shows nothing without an attached activity.
		if(owner.activity != null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
			builder.setTitle("空き容量不足");
			builder.setMessage(message);
			builder.setNegativeButton("戻る", new StorageFullBackListener(this));
			builder.setOnCancelListener(new StorageFullBackCancelListener(this));
			
			owner.dialog = builder.create();
			owner.dialog.setOnDismissListener(new StorageFullBackDismissListener(this));
			owner.dialog.show();
		}
	}
}
