/*
 * Callback pair for reporting download progress and for polling whether to stop.
 */
package jp.co.talrovo.VAMarketLib.Downloader;

public interface DownloadProgressListener {
    void onProgressUpdate2(String info,long progressInBytes);

    boolean isCancelled2();
}
