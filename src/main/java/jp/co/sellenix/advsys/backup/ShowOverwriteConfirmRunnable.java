/*
 * Asks on the UI thread whether to replace an existing archive of the same name. Yes and No set
 * the task's confirmed flag before dismissing, and cancelling leaves it false. Every close runs
 * the dismiss listener that ends the task's wait.
 */
package jp.co.sellenix.advsys.backup;

import android.app.AlertDialog;
import android.content.res.Resources;

import jp.co.sellenix.androidlib.AppResources;
import jp.co.sellenix.androidlib.EngineCore;

class ShowOverwriteConfirmRunnable implements Runnable
{
	final BackupTask owner;

	ShowOverwriteConfirmRunnable(BackupTask _owner)
	{
		owner = _owner;
	}
	
	public void run()
	{
		Resources res = EngineCore.context.getResources();
		/* 上書き確認 Dialog の表示 */
		AlertDialog ad = new AlertDialog.Builder(EngineCore.activity)
	    .setMessage(res.getText(AppResources.overwriteConfirmMessage))
	    .setCancelable(true)
	    .setPositiveButton("はい", new OverwriteYesListener(this))
	    .setNegativeButton("いいえ", new OverwriteNoListener(this))
	    .create();
		ad.setOnDismissListener(new OverwriteDismissListener(this));
		ad.show();
	}
}
