/*
 * Wraps a CacheData with its slot index in the owning cache and a pin count. setSlot and reset
 * zero the count and empty the data, so load must come after them.
 */
package jp.co.sellenix.androidlib.util;

class CacheEntry {
	int slot;
	int refCount;
	final LruFileCache owner;
	CacheData data;
	
	CacheEntry(LruFileCache owner) {
		this.owner = owner;
		this.data = new CacheData(owner);
		this.setSlot(0);
	}

	void reset() {
		this.setSlot(this.slot);
	}

	void setSlot(int slot) {
		this.slot = slot;
		this.refCount = 0;
		this.data.clear();
	}

	void load(String name, byte[] bytes, int extra) {
		// Uses the same checksum as findByName, so loaded entries can be found by path.
		this.data.key = Crc32.checksum(name, 0xFFL);
		this.data.bytes = bytes;
		this.data.extra = extra;
	}
}
