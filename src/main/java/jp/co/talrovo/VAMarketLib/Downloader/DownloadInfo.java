/*
 * Mutable record of a download's URL, byte counts and file path. Only the owner is fixed at
 * construction.
 */
package jp.co.talrovo.VAMarketLib.Downloader;

public class DownloadInfo {
    public String url;
    public long downloadedBytes;
    public long totalBytes;
    public String filePath;

    final DownloadOwner owner;

    public DownloadInfo(DownloadOwner owner){
        this.owner=owner;
        this.url=null;
        this.downloadedBytes=0L;
        this.totalBytes=0L;
        this.filePath=null;
    }
}
