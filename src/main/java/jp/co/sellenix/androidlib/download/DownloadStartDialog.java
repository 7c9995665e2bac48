/*
 * Shows the download start prompt with a caller-supplied message and download and exit buttons.
 * Before showing it, the code clears the thread's sizeCheckFlg, breakFlg, bkflg and retf flags, so
 * they start cleared each time the prompt appears.
 */
package jp.co.sellenix.androidlib.download;

import android.app.AlertDialog;

class DownloadStartDialog implements Runnable
{
	final DownloadThread owner;
	
	private final String message;
	
	private boolean started;
	
	DownloadStartDialog(DownloadThread parent, String message)
	{
		owner = parent;
		this.message = message;
		started = true;
	}
	
	@Override
	public void run()
	{
		started = true;
		if(owner.activity != null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
			builder.setTitle("確認");
			builder.setMessage(message);
			builder.setOnCancelListener(new ResetOnCancel(this));
			builder.setPositiveButton("ダウンロード", new OnPositiveDismiss(this));
			builder.setNegativeButton("終了", new OnNegativeFinish(this));
			
			owner.dialog = builder.create();
			owner.dialog.setOnDismissListener(new OnDismissFlag(this));
			// These flags are reset after create() but before show(), so anything this dialog
			// triggers sees them cleared.
			owner.sizeCheckFlg = false;
			owner.breakFlg = false;
			owner.bkflg = false;
			owner.retf = false;
			owner.dialog.show();
		}
	}
}
