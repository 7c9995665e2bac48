package jp.co.sellenix.advsys.ui;

/**
 * パスリストのエントリーに付加情報を持つ。
 *
 */
public class DirectoryEntry {

	/** カレントのラベル名 */
	public String label;
	/** カレントの詳細表示用文字列 */
	public String subtitle;
	/** カレントのフルパス文字列 */
	public String path;
	/** カレントの種類 */
	public int kind;

	/**
	 * Owning screen. The kind field uses the adapter codes: 0 root, 1 up, 2 dir, 3 file.
	 */
	final SelectDirectory directory;

	public DirectoryEntry(SelectDirectory directory) {
		this.directory = directory;
	}
}
