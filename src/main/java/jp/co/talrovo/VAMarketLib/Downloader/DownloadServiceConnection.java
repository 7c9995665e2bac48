/*
 * Links DownloadManager to its download service. On connection it stores the service in the owner
 * and at once starts the download with the parameters start saved. On disconnection it clears the
 * reference, so pollStatus stops querying.
 */
package jp.co.talrovo.VAMarketLib.Downloader;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import jp.co.talrovo.VAMarketLib.VAMarketUtils;

class DownloadServiceConnection implements ServiceConnection {
	final DownloadManager owner;

	DownloadServiceConnection(final DownloadManager owner) {
		this.owner = owner;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		VAMarketUtils.logError("[download]", "conected");
		// The cast requires the bound service to return a DownloadBinder.
		owner.service = ((DownloadBinder) binder)
				.getService();
		owner.service.startDownload(owner.packageName, owner.serverUrl,
				owner.title, owner.appId, owner.appVersion, owner.marketId,
				owner.downloadType, owner.fileName, owner.saveDir,
				null, owner.cellularAllowed, owner.timeoutMs, owner.maxRetries);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		VAMarketUtils.logError("[download]", "disconected");
		owner.service = null;
	}
}
