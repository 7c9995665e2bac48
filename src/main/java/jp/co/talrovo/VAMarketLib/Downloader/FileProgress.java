/*
 * One work item per remote file: the server name, the path under downloadDir, the expected size
 * and the bytes already present.
 */
package jp.co.talrovo.VAMarketLib.Downloader;

/*
 * 進捗
 */
class FileProgress {
    final DownloadTask owner;
    String inFileName;
    String localPath;
    long fileSize;
    long downloadedBytes;

    FileProgress(DownloadTask owner) {
        this.owner = owner;
        this.inFileName = null;
        this.localPath = null;
        this.fileSize = 0;
        this.downloadedBytes = 0;
    }
}
