/*
 * Holds one cached item: a name checksum key, its bytes and an int; clear() sets key 0, which
 * evict treats as empty.
 */
package jp.co.sellenix.androidlib.util;

public class CacheData {
	public long key;
	public byte[] bytes;
	public int extra;
	final LruFileCache owner;
	
	public CacheData(LruFileCache owner) {
		this.owner = owner;
	}
	
	void clear() {
		this.key = 0;
		this.bytes = null;
		this.extra = 0;
	}

}
