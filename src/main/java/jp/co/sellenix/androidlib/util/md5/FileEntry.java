package jp.co.sellenix.androidlib.util.md5;

/**
 * ファイルのMD5データ
 *
 */
public class FileEntry {

    /** オーナー */
    final Md5Checker owner;

    /** ファイルのパス */
    public String path;
    /** カタログ記載のMD5ハッシュ。チェック対象 */
    public String md5;
    /** MD5チェック結果 true:一致 false:不一致 */
    public boolean ok;

    /**
     * コンストラクタ
     * @param owner	オーナー
     * @param path	チェック対象ファイルのパス
     * @param md5	ファイルのカタログ記載のMD5ハッシュ
     */
    public FileEntry(Md5Checker owner, String path, String md5) {
        this.owner = owner;
        this.path = path;
        this.md5 = md5;
        // Starts false, and work() resets it each run, so only a matching hash or a null hash sets
        // it true.
        this.ok = false;
    }

}
