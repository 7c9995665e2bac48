/*
 * Reports a finished export on the UI thread. It first closes and clears the progress dialog, then
 * shows the done message with the path text appended. The caller's text begins with a newline, so
 * the path appears on its own line. OK or cancel both release the task's wait.
 */
package jp.co.sellenix.advsys.backup;

import android.app.AlertDialog;
import android.content.res.Resources;

import jp.co.sellenix.androidlib.AppResources;
import jp.co.sellenix.androidlib.EngineCore;

class ShowSaveResultRunnable implements Runnable
{
	final BackupTask owner;
	private final String savedPath;

	ShowSaveResultRunnable(BackupTask _owner, String savedPath)
	{
		owner = _owner;
		this.savedPath = savedPath;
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
	    .setMessage(res.getText(AppResources.exportDoneMessage).toString()+savedPath)
	    .setCancelable(true)
	    .setPositiveButton("了解", new SaveResultOkListener(this))
	    .create();
		ad.setOnDismissListener(new SaveResultDismissListener(this));
		ad.show();
	}
}
