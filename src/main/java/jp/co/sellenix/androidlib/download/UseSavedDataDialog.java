/*
 * Asks whether to use the data already saved at the selected item's label. Yes saves the path and
 * sets finishflg, no and cancel step back, and dismissal sets retf.
 */
package jp.co.sellenix.androidlib.download;

import android.app.AlertDialog;

class UseSavedDataDialog implements Runnable
{
	final DownloadThread owner;
	
	UseSavedDataDialog(DownloadThread parent)
	{
		owner = parent;
	}
	
	@Override
	public void run()
	{
		// Nothing is shown without an attached activity.
		if(owner.activity != null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
			builder.setTitle("確認");
			builder.setMessage(owner.mSelectItem.label + "に保存されているデータを使用しますか？");
			builder.setPositiveButton("はい", new UseSavedDataOkListener(this));
			builder.setNegativeButton("いいえ", new UseSavedDataNoListener(this));
			builder.setOnCancelListener(new UseSavedDataCancelListener(this));
			
			owner.dialog = builder.create();
			owner.dialog.setOnDismissListener(new UseSavedDataDismissListener(this));
			owner.dialog.show();
		}
	}
}
