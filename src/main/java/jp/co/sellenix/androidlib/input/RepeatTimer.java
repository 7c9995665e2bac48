/*
 * Holds one key's pressed flag and repeat countdown. reset sets pressed to false and the countdown
 * to 16, and copyFrom copies both but not the owner.
 */
package jp.co.sellenix.androidlib.input;

class RepeatTimer {       
	boolean pressed; 
	long timer; 
	final KeyState owner; 
	
	RepeatTimer(KeyState owner) { 
		this.owner = owner; 
		reset(); 
	} 
	
	public void reset() { 
		this.pressed = false; 
		this.timer = 16L; 
	} 
	
	public void copyFrom(RepeatTimer from) { 
		this.pressed = from.pressed; 
		this.timer = from.timer; 
	} 
}
