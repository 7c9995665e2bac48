/*
 * LRU file cache built with capacity 22, or a caller-given capacity.
 */
package jp.co.sellenix.advsys;

import jp.co.sellenix.androidlib.util.LruFileCache;

public class ScriptBufferBase extends LruFileCache {
	public ScriptBufferBase() {
		super(22);
	}
	
	public ScriptBufferBase(int maxCopacity) {
		super(maxCopacity);
	}
}
