/*
 * One slot of a ValueStack: a type tag plus an int or string value, with reset returning it to
 * TYPE_NONE.
 */
package jp.co.sellenix.advsys;

public final class StackValue {
	final ValueStack owner;
	ValueType type;
	int intValue;
	String stringValue;
	
	public StackValue(ValueStack parent) {
		this.owner = parent;
		this.type = ValueType.TYPE_NONE;
		this.intValue = 0;
		this.stringValue = null;
	}
	
	public void reset() {
		this.type = ValueType.TYPE_NONE;
		this.intValue = 0;
		this.stringValue = null;
	}
}
