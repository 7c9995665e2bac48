/*
 * Receives the outcomes DownloadManager reports through its dialogs and polling.
 */
package jp.co.talrovo.VAMarketLib.Downloader;

public interface DownloadCallback {
	void onReady();
	void onComplete2();
	void onError();
}
