/*
 * Shows a storage-full notice with the caller's message and an exit button. Both exit and cancel
 * stop the loop and finish the activity, and no dismiss listener sets retf.
 */
package jp.co.sellenix.androidlib.download;

import android.app.AlertDialog;

class StorageFullNoticeDialog implements Runnable
{
	final DownloadThread owner;
	
	private final String message;
	
	StorageFullNoticeDialog(DownloadThread parent, String message)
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
			builder.setNegativeButton("終了", new StorageFullNoticeExitListener(this));
			builder.setOnCancelListener(new StorageFullNoticeCancelListener(this));
			
			owner.dialog = builder.create();
			owner.dialog.show();
		}
	}
}
