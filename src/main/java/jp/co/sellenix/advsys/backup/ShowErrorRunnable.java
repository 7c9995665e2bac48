/*
 * Shows the export-failure message on the UI thread, after closing any progress dialog and
 * clearing the task's reference to it. The dialog is not cancelable, so only its OK button closes
 * it. A ClearFlagOnDismiss built from this runnable is attached as the dismiss listener.
 */
package jp.co.sellenix.advsys.backup;

import android.app.AlertDialog;
import android.content.res.Resources;

import jp.co.sellenix.androidlib.AppResources;
import jp.co.sellenix.androidlib.EngineCore;

class ShowErrorRunnable implements Runnable
{
	final BackupTask owner;

	ShowErrorRunnable(BackupTask _owner)
	{
		owner = _owner;
	}

	public void run()
	{
		Resources res = EngineCore.context.getResources();
		// 進行ダイアログを消去
		if(owner.progressDialog != null)
		{
			owner.progressDialog.dismiss();
			owner.progressDialog = null;
		}
		AlertDialog ad = new AlertDialog.Builder(EngineCore.activity)
		.setMessage(res.getText(AppResources.exportFailedMessage))
		.setCancelable(false)
		.setPositiveButton("了解", new ErrorOkListener(this))
		.create();
		ad.setOnDismissListener(new ClearFlagOnDismiss(this));
		ad.show();
	}
}
