/*
 * Tells the user that the selected item's label has no downloaded data, with a single back button.
 * Pending starts true and is cleared by the back or cancel listener, while dismissal sets retf.
 */
package jp.co.sellenix.androidlib.download;

import android.app.AlertDialog;

class NoDownloadDataDialog implements Runnable
{
	final DownloadThread activity;
	
	boolean pending;
	
	NoDownloadDataDialog(DownloadThread parent)
	{
		activity = parent;
		pending = true;
	}
	
	@Override
	public void run()
	{
		// Without an activity nothing is shown and pending stays true.
		if(activity.activity != null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity.activity);
			builder.setTitle("確認");
			builder.setMessage(activity.mSelectItem.label + "にダウンロードデータがありません。");
			builder.setNegativeButton("戻る", new NoDownloadDataBackListener(this));
			builder.setOnCancelListener(new NoDownloadDataCancelListener(this));
			
			activity.dialog = builder.create();
			activity.dialog.setOnDismissListener(new NoDownloadDataDismissListener(this));
			activity.dialog.show();
		}
	}
}
