/*
 * One decoded pack-table record, created by PackFile.findEntry for its owning pack.
 */
package jp.co.sellenix.androidlib.io;

public class IndexEntry {
	public int id;
	public byte fileIndex;
	public int offset;
	public int length;

	final PackFile pack;
	public IndexEntry(PackFile pack) {
		this.pack = pack;
	}
}
