/*
 * Runnable that builds and shows the delete-downloaded-data confirmation for the selected storage
 * item's label on the download thread's activity. Its pending flag starts true, and the yes, no
 * and cancel listeners each clear it.
 */
package jp.co.sellenix.androidlib.download;

import android.app.AlertDialog;

class DeleteDownloadedDataDialog implements Runnable
{
	final DownloadThread activity;
	
	boolean pending;
	
	DeleteDownloadedDataDialog(DownloadThread parent)
	{
		activity = parent;
		pending = true;
	}
	
	@Override
	public void run()
	{
		// When no activity is attached, nothing is shown and pending stays true.
		if(activity.activity != null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity.activity);
			builder.setTitle("確認");
			builder.setMessage(activity.mSelectItem.label + "に保存されているダウンロードデータを削除してもよろしいですか？");
			builder.setPositiveButton("はい", new DeleteDownloadedDataYesListener(this));
			builder.setNeutralButton("いいえ", new DeleteDownloadedDataNoListener(this));
			builder.setOnCancelListener(new DeleteDownloadedDataCancelListener(this));
			
			// The dialog is kept in the thread's shared dialog field, and the dismiss listener is
			// attached to the built dialog.
			activity.dialog = builder.create();
			activity.dialog.setOnDismissListener(new DeleteDownloadedDataDismissListener(this));
			activity.dialog.show();
		}
	}
}
