/*
 * Receives a DownloadTask's outcome: updated, already current, failed with a message, or
 * cancelled.
 */
package jp.co.talrovo.VAMarketLib.Downloader;

public interface DownloadListener {
    public void onSuccess();
    public void onError(String e_message);
    public void onCancelled();
    public void onFinished();
}
