/*
 * Fixed-capacity stack of preallocated StackValue slots. Push methods reuse the slot at count, and
 * pop returns that slot itself, so a popped value holds only until a later push overwrites it.
 * Capacity defaults to 20 for zero or negative sizes.
 */
package jp.co.sellenix.advsys;

final class ValueStack {
	StackValue[] pool;
	int count;
	
	public ValueStack(int maxCount) {
		pool = null;
		if (maxCount <= 0) {
			maxCount = 20;
		}
		count = 0;
		pool = new StackValue[maxCount];
		for (int i = 0; i < pool.length; ++i) {
			pool[i] = new StackValue(this);
		}
	}
	
	public void clear() {
		for (int i = 0; i < count; i++) {
			pool[i].reset();
		}
		count = 0;
	}
	
	/**
	 * Returns false without change when full.
	 */
	public boolean pushInt(int value) {
		if (isFull()) {
			return false;
		}
		StackValue valobj = pool[count++];
		valobj.reset();
		valobj.type = ValueType.TYPE_INT;
		valobj.intValue = value;
		return true;
	}
	
	public boolean pushString(String value) {
		if (isFull()) {
			return false;
		}
		StackValue valobj = pool[count++];
		valobj.reset();
		valobj.type = ValueType.TYPE_STRING;
		valobj.stringValue = value;
		return true;
	}
	
	/**
	 * A TYPE_NONE value matches no case and returns false without pushing.
	 */
	public boolean push(StackValue value) {
		boolean result = false;
		switch (value.type) {
		case TYPE_INT:
			result = pushInt(value.intValue);
			break;
		case TYPE_STRING:
			result = pushString(value.stringValue);
			break;
		}
		return result;
	}
	
	public int size() {
		return count;
	}
	
	public StackValue pop() {
		if (isEmpty()) {
			return null;
		}
		StackValue valobj = pool[--count];
		return valobj;
	}
	
	public boolean isEmpty() {
		return (count <= 0);
	}
	
	public boolean isFull() {
		return (pool == null || count >= pool.length);
	}
}
