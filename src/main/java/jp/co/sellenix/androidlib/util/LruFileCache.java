/*
 * Keeps a fixed number of byte arrays keyed by the checksum of their path, with MoveToFrontList
 * ordering slots from most to least recently used. put replaces a matching entry or takes one from
 * evict, and get, put and pin move the slot to the front. Entries with refCount above zero cannot
 * be replaced or evicted. initialize resets every entry, sizes the order list and gives entry i
 * slot i; before it, every entry has slot 0.
 */
package jp.co.sellenix.androidlib.util;

public class LruFileCache {
	private CacheEntry[] entries = null;
	private int counter = 0;
	private boolean ready = false;
	private MoveToFrontList policy = new MoveToFrontList();
	
	public LruFileCache(int capacity) {
		this.entries = new CacheEntry[capacity];
		for (int i = 0 ; i < capacity; i++) {
			this.entries[i] = new CacheEntry(this);
		}
	}

	CacheEntry findByKey(long key) {
		for (int i = 0; i < this.entries.length; i++) {
			// Positions are walked front to back and mapped to slots through the order list.
			int slot = this.policy.getAt(i);
			CacheEntry e = this.entries[slot];
			if (e.data.key == key) return e;
		}
		return null;
	}

	public CacheData getData(String path) {
		CacheEntry e = this.findByName(path);
		if (e == null) return null;
		this.policy.moveToFront(e.slot);
		return e.data;
	}
	
	public boolean initialize() {
		this.clear();
		boolean result = true;
		result &= this.policy.resize(this.entries.length);
		for (int i = 0; i < this.entries.length; i++) {
			this.entries[i].setSlot(i);
		}
		this.ready = result;
		return result;
	}
	
	public boolean put(String path, byte[] bytes, int extra) {
		boolean result = false;
		CacheEntry e = this.findByName(path);
		if (e != null) {
			// The same array only refreshes recency. A different array replaces the data, unless
			// the entry is pinned, in which case put returns false and recency is unchanged.
			if (e.data.bytes != bytes) {
				if (e.refCount > 0) {
					return result;
				}
				else {
					e.reset();
					e.load(path, bytes, extra);
				}
			}
			this.policy.moveToFront(e.slot);
			result = true;
		}
		else {
			// No match: evict supplies an unpinned, already reset entry, or null when every entry
			// is pinned, and then put returns false.
			CacheEntry slot = this.evict();
			if (slot != null) {
				slot.reset();
				slot.load(path, bytes, extra);
				this.policy.moveToFront(slot.slot);
				result = true;
			}
		}

		return result;
	}

	public void clear() {
		for (int i = 0; i < this.entries.length; i++) {
			this.entries[i].reset();
		}
		this.policy.clear();
		this.ready = false;
	}

	public boolean pin(String path) {
		CacheEntry e = this.findByName(path);
		if (e == null) return false;
		// Pins nest: each pin needs its own unpin before the entry can be replaced or evicted.
		e.refCount++;
		this.policy.moveToFront(e.slot);
		return true;
	}

	// Picks an unpinned entry, preferring an empty one over one that holds data.
	CacheEntry evict() {
		// Scans from the least recent end, keeping the first unpinned empty entry and the first
		// unpinned filled one, and stops once it has both.
		CacheEntry reusableData = null, reusableNull = null;
		for (int i = 0; i < this.entries.length; i++) {
			if ((reusableData != null) && (reusableNull != null))
				break;
			int slot = this.policy.getAt(this.entries.length - 1 - i);
			CacheEntry e = this.entries[slot];
			if (e.refCount != 0) continue;
			if ((e.data.key == 0) && (reusableNull == null)) {
				reusableNull = e;
				continue;
			}
			if (reusableData == null) reusableData = e;
		}
		
		// Falls back to the least recent filled entry: with order 2,0,1, slot 1 pinned and nothing
		// empty, slot 0 is picked.
		if (reusableNull == null) {
			reusableNull = reusableData;
		}
		if (reusableNull == null) {
			return null;
		}
		
		// The old data is dropped here, before the caller loads new data.
		reusableNull.reset();
		
		return reusableNull;
	}

	public boolean unpin(String path) {
		CacheEntry e = this.findByName(path);
		if (e == null) return false;
		// The count stops at zero, so an extra unpin changes nothing but still returns true.
		if (e.refCount > 0) e.refCount--;
		return true;
	}

	CacheEntry findByName(String name) {
		// Paths with equal checksums share one entry.
		return this.findByKey(Crc32.checksum(name, 0xFFL));
	}
}
