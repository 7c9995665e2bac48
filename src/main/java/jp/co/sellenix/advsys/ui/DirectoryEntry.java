package jp.co.sellenix.advsys.ui;

/**
 * パスリストのエントリーに付加情報を持つ。
 *
 */
public class DirectoryEntry {

	/** カレントのラベル名 */
	public String name;
	/** カレントの詳細表示用文字列 */
	public String target;
	/** カレントのフルパス文字列 */
	public String path;
	/** カレントの種類 */
	public int type;

	/**
	 * Owning screen. The type field uses the adapter codes: 0 root, 1 up, 2 dir, 3 file.
	 */
	final Directory directory;

	public DirectoryEntry(Directory directory) {
		this.directory = directory;
	}
}
