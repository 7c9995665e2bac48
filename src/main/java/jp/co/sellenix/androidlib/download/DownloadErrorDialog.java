/*
 * Shows the download failure dialog with exit and retry buttons. Exit and cancel both stop the
 * thread's loop and finish the activity, while retry sets retryRequested before stopping the loop.
 */
package jp.co.sellenix.androidlib.download;

import android.app.AlertDialog;

class DownloadErrorDialog implements Runnable
{
	final DownloadThread owner;
	
	DownloadErrorDialog(DownloadThread parent)
	{
		owner = parent;
	}
	
	@Override
	public void run()
	{
		if(owner.activity != null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
			builder.setTitle("ダウンロードエラー");
			builder.setMessage("ダウンロードに失敗しました。\n通信状態、ネットワーク接続の設定をご確認ください。\n");
			builder.setNegativeButton("終了", new DownloadErrorDialogExitListener(this));
			builder.setMessage("ダウンロードに失敗しました。\n通信状態、ネットワーク接続の設定をご確認ください。\n");
			builder.setPositiveButton("再ダウンロード", new DownloadErrorDialogRetryListener(this));
			builder.setOnCancelListener(new DownloadErrorDialogCancelListener(this));
			
			// No dismiss listener is attached, so closing this dialog leaves retf as it was.
			owner.dialog = builder.create();
			owner.dialog.show();
		}
	}
}
