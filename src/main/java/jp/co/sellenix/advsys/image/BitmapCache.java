/*
 * Process-wide thumbnail store keyed by save-slot number; every method synchronizes on the class,
 * so calls from the loader thread and the UI thread are serialized.
 */
package jp.co.sellenix.advsys.image;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BitmapCache {
	private static HashMap cache = new HashMap();

	/**
	 * Returns null both for an absent slot and for a slot stored with a null bitmap.
	 */
	static synchronized public Bitmap get(int id) {
		if (cache.containsKey(id))
			return (Bitmap) cache.get(id);
		return null;
	}
	
	static synchronized public void clear() {
		Iterator it = cache.entrySet().iterator();
		while (it.hasNext()) {
			Bitmap obj = (Bitmap) ((Map.Entry) it.next()).getValue();
		}
		cache.clear();
	}

	static synchronized public void put(int id, Bitmap t) {
		cache.put(id, t);
	}

	/**
	 * Frees the bitmap's pixels before dropping the entry, so a view still holding it cannot draw
	 * it again.
	 */
	static synchronized public void recycle(int id) {
		Bitmap bitmap = (Bitmap) cache.get(id);
		if(bitmap != null)bitmap.recycle();
		cache.remove(id);
		System.gc();
	}
}
