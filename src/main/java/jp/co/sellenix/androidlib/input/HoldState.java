/*
 * Holds one key's hold flags. reset leaves active false and ready true, and copyFrom copies both
 * flags but not the owner.
 */
package jp.co.sellenix.androidlib.input;

class HoldState { 
	boolean active; 
	boolean ready; 
	final KeyState owner; 
	
	HoldState(KeyState owner) { 
		this.owner = owner; 
		reset(); 
	} 
	
	public void reset() { 
		this.active = false; 
		this.ready = true; 
	} 
	
	public void copyFrom(HoldState from) { 
		this.active = from.active; 
		this.ready = from.ready; 
	} 
}
