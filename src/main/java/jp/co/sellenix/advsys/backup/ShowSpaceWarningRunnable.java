/*
 * Warns on the UI thread that the target lacks free space, after closing any progress dialog. The
 * xxx and yyy markers in the message resource are replaced with the needed and free sizes in whole
 * KB. Integer division truncates, so 110240 and 100000 bytes become 107 and 97. Closing the dialog
 * releases the task's wait.
 */
package jp.co.sellenix.advsys.backup;

import android.app.AlertDialog;
import android.content.res.Resources;

import jp.co.sellenix.androidlib.AppResources;
import jp.co.sellenix.androidlib.EngineCore;

class ShowSpaceWarningRunnable implements Runnable
{
	final BackupTask owner;
	private final long freeSpace;
	private final long sizeNeeded;

	ShowSpaceWarningRunnable(BackupTask _owner, long _needed, long _free)
	{
		owner = _owner;
		sizeNeeded = _needed;
		freeSpace = _free;
	}

	public void run()
	{
		// 進行ダイアログを消去
		if(owner.progressDialog != null)
		{
			owner.progressDialog.dismiss();
			owner.progressDialog = null;
		}

		Resources res = EngineCore.context.getResources();
		// メッセージを置換
		String message = res.getText(AppResources.spaceWarningMessage).toString().replace("xxx", Long.toString(sizeNeeded / 1024));
		message = message.replace("yyy", Long.toString(freeSpace / 1024));
		AlertDialog ad = new AlertDialog.Builder(EngineCore.activity)
	    .setMessage(message)
	    .setCancelable(true)
	    .setPositiveButton("了解", new SpaceWarningOkListener(this))
	    .create();
		ad.setOnDismissListener(new SpaceWarningDismissListener(this));
		ad.show();
	}
}
