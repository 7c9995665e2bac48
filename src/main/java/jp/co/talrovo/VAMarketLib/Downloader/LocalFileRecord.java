/*
 * Mirrors one file_list entry of the JSON state file. localSize is the on-disk size, and completed
 * is set after a hash check passes.
 */
package jp.co.talrovo.VAMarketLib.Downloader;

/*
 * ダウンロード済みファイル一覧
 */
class LocalFileRecord {
    final DownloadTask owner;
    String fileName;
    String versionCode;
    long originalSize;
    long localSize;
    String md5;
    boolean essential;
    boolean completed;

    LocalFileRecord(DownloadTask owner) {
        this.owner = owner;
        this.fileName = null;
        this.versionCode = null;
        this.originalSize = 0;
        this.localSize = 0;
        this.md5 = null;
        this.essential = false;
        this.completed = false;
    }
}
