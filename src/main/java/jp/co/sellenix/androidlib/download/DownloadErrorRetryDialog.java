/*
 * Shows a download failure dialog whose retry restarts the list or data download directly through
 * the controller. Exit only finishes the activity, while cancel also stops the thread's loop.
 */
package jp.co.sellenix.androidlib.download;

import android.app.AlertDialog;

class DownloadErrorRetryDialog implements Runnable
{
	final DownloadThread owner;
	
	DownloadErrorRetryDialog(DownloadThread parent)
	{
		owner = parent;
	}
	
	@Override
	public void run()
	{
		// Nothing is shown when no activity is attached.
		if(owner.activity != null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
			builder.setTitle("ダウンロードエラー");
			builder.setMessage("ダウンロードに失敗しました。\n通信状態、ネットワーク接続の設定をご確認ください。\n");
			builder.setNegativeButton("終了", new DownloadErrorRetryDialogExitListener(this));
			builder.setPositiveButton("再ダウンロード", new DownloadErrorRetryDialogRetryListener(this));
			builder.setOnCancelListener(new DownloadErrorRetryDialogCancelListener(this));
			
			owner.dialog = builder.create();
			owner.dialog.show();
		}
	}
}
