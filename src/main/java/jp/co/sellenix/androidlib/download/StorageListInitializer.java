/*
 * Creates a storage chooser on the thread's activity and shows it, titled with the thread's
 * message, only when more than one storage exists.
 */
package jp.co.sellenix.androidlib.download;

class StorageListInitializer implements Runnable
{
	final DownloadThread activity;
	
	boolean first;
	
	StorageListInitializer(DownloadThread parent)
	{
		activity = parent;
		first = true;
	}
	
	@Override
	public void run()
	{
		activity.ck = new DownloadDialog(activity.activity);
		if(activity.ck.count > 1)
		{
			activity.ck.createWithTitle("ストレージを選択してください\n" + activity.messeage);
		}
		else
		{
			// Only one storage: skip the choice and take the first one
			activity.ck.flagFailed = true;
			activity.ck.flagDownloading = false;
			activity.ck.flagCancelled = true;
			activity.ck.flagReady = false;
			// Index 0 takes the only storage, in the same way a confirmed choice fills
			// selectedIndex.
			activity.ck.selectedIndex = 0;
		}
	}
}
