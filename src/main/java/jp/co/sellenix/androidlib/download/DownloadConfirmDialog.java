/*
 * Builds and shows the download confirmation, naming the selected item's label and its readBytes
 * converted to megabytes by ListDownloader. Yes saves the path, no and cancel step back, and
 * dismissal sets retf.
 */
package jp.co.sellenix.androidlib.download;

import android.app.AlertDialog;

class DownloadConfirmDialog implements Runnable
{
	final DownloadThread owner;
	
	DownloadConfirmDialog(DownloadThread parent)
	{
		owner = parent;
	}
	
	@Override
	public void run()
	{
		// Does nothing when no activity is attached.
		if(owner.activity != null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
			builder.setTitle("確認");
			builder.setMessage(owner.mSelectItem.label + "にデータを" + ListDownloader.bytesToMegabytes(owner.mSelectItem.readBytes) + "MBダウンロードします。");
			builder.setPositiveButton("はい", new DownloadConfirmOkListener(this));
			builder.setNeutralButton("いいえ", new DownloadConfirmNeutralListener(this));
			builder.setOnCancelListener(new DownloadConfirmCancelListener(this));
			
			owner.dialog = builder.create();
			owner.dialog.setOnDismissListener(new DownloadConfirmDismissListener(this));
			owner.dialog.show();
		}
	}
}
