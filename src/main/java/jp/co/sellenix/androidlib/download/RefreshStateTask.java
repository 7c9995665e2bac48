/*
 * Restarts the download through the controller, but only while an activity is still attached to
 * the thread.
 */
package jp.co.sellenix.androidlib.download;

class RefreshStateTask implements Runnable
{
	final DownloadThread owner;
	
	RefreshStateTask(DownloadThread parent)
	{
		owner = parent;
	}
	
	@Override
	public void run()
	{
		if(owner.activity != null)
		{
			owner.controller.startDownload();
		}
	}
}
