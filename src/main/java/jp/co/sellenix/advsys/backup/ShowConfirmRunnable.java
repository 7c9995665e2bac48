/*
 * Builds and shows the export confirmation on the UI thread. The Yes and No listeners set the
 * task's confirmed flag, and the dismiss listener clears waiting. The dialog is cancelable, so
 * closing it without a button leaves confirmed at its preset false.
 */
package jp.co.sellenix.advsys.backup;

import android.app.AlertDialog;
import android.content.res.Resources;

import jp.co.sellenix.androidlib.AppResources;
import jp.co.sellenix.androidlib.EngineCore;

class ShowConfirmRunnable implements Runnable
{
	final BackupTask owner;
	
	ShowConfirmRunnable(BackupTask _owner)
	{
		owner = _owner;
	}
	
	public void run()
	{
		Resources res = EngineCore.context.getResources();
		AlertDialog ad = new AlertDialog.Builder(EngineCore.activity)
	    .setMessage(res.getText(AppResources.exportConfirmMessage))
	    .setCancelable(true)
	    .setPositiveButton("はい", new ConfirmYesListener2(this))
	    .setNegativeButton("いいえ", new ConfirmNoListener2(this))
	    .create();
		ad.setOnDismissListener(new ConfirmDismissListener2(this));
		ad.show();
	}
}
