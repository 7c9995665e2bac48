/*
 * Shows the no-save-data message on the UI thread, after closing any progress dialog and clearing
 * the reference. The dialog is cancelable, so OK or cancel both dismiss it, and the dismiss
 * listener then clears the task's waiting flag.
 */
package jp.co.sellenix.advsys.backup;

import android.app.AlertDialog;
import android.content.res.Resources;

import jp.co.sellenix.androidlib.AppResources;
import jp.co.sellenix.androidlib.EngineCore;

class ShowNoDataRunnable implements Runnable
{
	final BackupTask owner;

	ShowNoDataRunnable(BackupTask _owner)
	{
		owner = _owner;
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
		AlertDialog ad = new AlertDialog.Builder(EngineCore.activity)
	    .setMessage(res.getText(AppResources.noSaveDataMessage).toString())
	    .setCancelable(true)
	    .setPositiveButton("了解", new NoDataOkListener(this))
	    .create();
		ad.setOnDismissListener(new NoDataDismissListener(this));
		ad.show();
	}
}
