/*
 * Keeps one button's input state: its mask and key code, the last pressed and previous masks, and
 * a RepeatTimer and HoldState. update advances these on each call to produce the press, repeat and
 * hold signals.
 */
package jp.co.sellenix.androidlib.input;

/**
 * 1ボタン分の入力状態
 */
class KeyState {
	public int mask = -1;
	public int code = -1;
	public RepeatTimer repeat = new RepeatTimer(this);
	public HoldState hold = new HoldState(this); 
	private int pressedMask = 0;
	private int prevPressedMask = 0;
	
	public KeyState(){
		mask = -1;
		code = -1;
	}
	
	/*ボタンを指すコードを設定する。*/
	public KeyState(int mask, int code) {
		this.mask = mask;
		this.code = code;
		repeat.reset();
		hold.reset();
		this.pressedMask = 0;
		this.prevPressedMask = 0;
	}
	
	public KeyState(KeyState from) {
		mask = from.mask;
		code = from.code;
	}
	
	public final void reset() {
		repeat.reset();
		hold.reset();
		pressedMask = 0;
		prevPressedMask = 0;
	}
	
	public final void copyFrom(KeyState from) {
		mask = from.mask;
		code = from.code;
		repeat.copyFrom(from.repeat);
		hold.copyFrom(from.hold);
		this.pressedMask = from.pressedMask;
		this.prevPressedMask = from.prevPressedMask;
	}
	
	/* 
	 * 今回と前回の押下マスクから状態を更新し、入力があればtrueを返す
	 */
	public boolean update(int pressedMask,int prevPressedMask) { 
		boolean hasInput = false; 
		this.pressedMask = pressedMask;
		this.prevPressedMask = prevPressedMask;
		
		if ((this.pressedMask & mask) == 0) {  
 			this.repeat.pressed = false; 
	 		this.repeat.timer = 23L; 
			this.hold.reset(); 
 			hasInput = false; 
 		} else { 
 	 		boolean prevPressed = (this.prevPressedMask & mask) != 0;
 	 		this.repeat.pressed = !prevPressed; 
			if (this.repeat.pressed) { 
 				this.hold.active = true; 
			} 
			// On a held frame while hold.ready is still true, hold.active is cleared. isHeld is
			// therefore true only on the first pressed frame and again once repeating begins.
			if (this.hold.ready && prevPressed) {
				this.hold.active = false; 
			} 
			// Worked example: a release sets the counter to 23, and a reset sets it to 16. Each
			// update with the button down decrements it. When the counter reaches 0 it is set back
			// to 5 and a repeat press is forced. With the button held from a released state, the
			// first repeat comes on the 23rd update and then every 5th.
			if (this.repeat.timer > 0) { 
				this.repeat.timer--; 
			} 
			// 押し続けた場合、一定間隔でリピート入力を発生させる
			if (this.repeat.timer == 0) {
				this.repeat.timer = 5L;
				this.repeat.pressed = true; 
				this.hold.active = true; 
				this.hold.ready = false; 
			} 
			// Returns true on a fresh press, on each repeat tick, and on every frame after
			// repeating has made hold active.
			hasInput = this.repeat.pressed 
    			|| this.hold.active; 
		} 
		return (hasInput);
		
	} 

	public final int getCode() {
		return (this.code);
	}
	public final boolean isPressed() { 
		return ((this.pressedMask & mask) != 0); 
	} 
	public final boolean isPrevPressed() {
		return ((this.prevPressedMask & mask) != 0);
	}
	public final boolean isJustPressed() { 
		return (((this.pressedMask & mask) != 0) && !isPrevPressed());
	} 
	public final boolean isHeld() { 
		return (this.hold.active); 
	} 
	
}
