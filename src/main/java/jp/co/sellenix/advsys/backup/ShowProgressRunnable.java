/*
 * Shows a non-cancelable progress dialog while the archive is written. It stores the dialog in the
 * task so a later message runnable can close it and clear the reference.
 */
package jp.co.sellenix.advsys.backup;

import android.app.ProgressDialog;
import android.content.res.Resources;

import jp.co.sellenix.androidlib.AppResources;
import jp.co.sellenix.androidlib.EngineCore;

class ShowProgressRunnable implements Runnable
{
	final BackupTask owner;

	ShowProgressRunnable(BackupTask _owner)
	{
		owner = _owner;
	}

	public void run()
	{
		Resources res = EngineCore.context.getResources();
		owner.progressDialog = new ProgressDialog(EngineCore.activity);
		owner.progressDialog.setMessage(res.getText(AppResources.exportingMessage));
		owner.progressDialog.setCancelable(false);
		owner.progressDialog.show();
	}
}
