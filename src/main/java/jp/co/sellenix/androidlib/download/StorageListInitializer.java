package jp.co.sellenix.androidlib.download;

/**
 * Shows the chooser only when pendingChoice.count exceeds 1. Otherwise the flags are preset and
 * selectedIndex is 0.
 */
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
		activity.pendingChoice = new DownloadDialog(activity.activity);
		if(activity.pendingChoice.count > 1)
		{
			// statusText is appended below the prompt line.
			activity.pendingChoice.createWithTitle("ストレージを選択してください\n" + activity.statusText);
		}
		else
		{
			// Only one storage: skip the choice and take the first one
			activity.pendingChoice.flagFailed = true;
			activity.pendingChoice.flagDownloading = false;
			activity.pendingChoice.flagCancelled = true;
			activity.pendingChoice.flagReady = false;
			activity.pendingChoice.selectedIndex = 0;
		}
	}
}
