/*
 * Holds URL keys with integer weights and picks one at random from those whose weight is still
 * positive. Each positive key is equally likely. The weight only decides whether a key stays in
 * the draw, and decrement, resetWeights and setAllWeights move keys in and out.
 */
package jp.co.sellenix.androidlib.download;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class WeightedPicker {

	private HashMap weights = null;
	private Random random = null;

	public WeightedPicker() {
		weights = new HashMap();
		random = new Random(System.currentTimeMillis());
	}

	public Map.Entry getEntryAt(int index) {
		Iterator iter = weights.entrySet().iterator();
		Map.Entry res = null;
		int i = 0;
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry)iter.next();
			// Nonpositive weights are skipped, so index counts only live keys, matching the count
			// that pickRandom makes.
			if (((Integer)entry.getValue()).intValue() <= 0) {
				continue;
			}
			if (i == index) {
				res = entry;
				break;
			}
			i++;
		}
		return res;
	}

	public void clear() {
		if (this.weights.size() > 0) {
			weights.clear();
		}
	}

	public void add(String p) {
		this.weights.put(p, 3);
	}

	public String pickRandom() {
		int n = 0;
		int r = 0;
		Iterator iter = weights.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry)iter.next();
			if (((Integer)entry.getValue()).intValue() > 0) {
				n++;
			}
		}
		if (n == 0) {
			return null;
		}
		// Example: weights a=3, b=0, c=1 give n=2, so r is 0 or 1 and getEntryAt skips b.
		r = this.random.nextInt(n) % n;
		return ((String)getEntryAt(r).getKey());
	}

	public void setAllWeights(int w) {
		Iterator iter = this.weights.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry)iter.next();
			entry.setValue(w);
		}
	}

	public void decrement(String key) {
		// The key must already be present; an absent key unboxes null and throws
		// NullPointerException.
		int s = ((Integer)this.weights.get(key)).intValue();
		this.weights.put(key, s - 1);
	}

	public void resetWeights() {
		Iterator iter = this.weights.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry)iter.next();
			entry.setValue(3);
		}
	}
}
