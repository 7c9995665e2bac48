package jp.co.sellenix.androidlib.download;

/**
 * リストファイルの1行 (ファイル名, サイズ, MD5)
 */
class FileEntry {
	public String name;
	public long size;
	public String hash;

	FileEntry(String name, long size, String hash) {
		this.name = name;
		this.size = size;
		this.hash = hash;
	}

	/** Md5CheckTask に渡す "ファイル名:MD5" の形式 */
	public String getEntryName() {
		return name + ":" + hash;
	}
}
