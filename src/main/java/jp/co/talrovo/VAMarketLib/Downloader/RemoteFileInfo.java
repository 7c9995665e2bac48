/*
 * One file entry from the server list for the current version code. remoteFiles stores it under
 * its bare fileName.
 */
package jp.co.talrovo.VAMarketLib.Downloader;

/*
 * 配信ファイルリスト
 */
class RemoteFileInfo {
    final DownloadTask owner;
    String inFileName;
    String fileName;
    String versionCode;
    long fileSize;
    String md5;

    RemoteFileInfo(DownloadTask owner) {
        this.owner = owner;
        this.inFileName = null;
        this.fileName = null;
        this.versionCode = null;
        this.fileSize = 0;
        this.md5 = null;
    }
}
