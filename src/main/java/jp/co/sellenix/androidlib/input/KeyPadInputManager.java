/*
 * Tracks keypad buttons for a polling loop through one shared instance. onKeyDown and onKeyUp set
 * and clear bits in pressedMask. Each update hands the current and previous masks to every live
 * KeyState, then copies each one into stateArray, which isPressed, isJustPressed and isHeld read.
 * init must run before those queries, since it builds both lists from KeyTable. requestReset takes
 * effect only at the next update.
 */
package jp.co.sellenix.androidlib.input;

import android.content.Context;
import android.view.KeyEvent;

import java.util.ArrayList;

import jp.co.sellenix.androidlib.util.LogUtil;

/**
 * キーパッドの入力状態を管理するシングルトン
 */
public class KeyPadInputManager {
	
	private final char marker = 0x25cb;
	
	private static KeyPadInputManager instance = new KeyPadInputManager();

	private ArrayList keyStates = new ArrayList(); 
	private KeyState[] stateArray = null; 
	public boolean enabled = true; 
	public boolean changed = false; 
	private boolean resetPending = false; 
	
	private int pressedMask = 0;
	private int prevMask = 0;

	private KeyPadInputManager() {
		
	};
	
	public static final KeyPadInputManager getInstance(){
		return instance;
	}
	
	/** 
	 * 初期化 
	 */ 
	public void init(Context context) {
		keyStates.clear();
    		
            int len = KeyTable.keyCodes.length;
            final int[][] keys = KeyTable.keyCodes;
			for(int i=0;i<len;++i){
				final int[] list = keys[i];
				keyStates.add(new KeyState(list[0], list[1]));
			}

		// These are separate objects, so the queries read a snapshot taken at the end of each
		// update rather than the live states.
		stateArray = new KeyState[keyStates.size()]; 
		int len2 = stateArray.length;
		for(int j=0;j<len2;++j){
			stateArray[j] = new KeyState((KeyState) keyStates.get(j)); 
		}
		changed = false; 
	} 

	/** 
	 * 毎回ループカウントで判定 
	 */ 
	public synchronized boolean update() { 
		if (keyStates == null) { 
			return (false); 
		} 
 		changed = false; 
		final int len = keyStates.size();
		for(int i=0;i<len;++i){
			final KeyState keyState = (KeyState) keyStates.get(i);
			// While a reset is pending, every key is reset instead of updated, so changed stays
			// false for that call.
			if (!resetPending) { 
				final boolean part = keyState.update(pressedMask, prevMask); 
				if (part) { 
					changed = true; 
				} 
			} else { 
				keyState.reset(); 
			} 
			stateArray[i].copyFrom(keyState); 
		}
		// The current mask becomes the previous one for the next call, which is how a fresh press
		// is told apart from a held key. After a reset both masks are zeroed and the request is
		// consumed.
		if (!resetPending) {
			prevMask = pressedMask;
		} else { 
			pressedMask = 0;
			prevMask = 0;
			resetPending = false;
		} 
		
		return (true); 
	} 
	
	/** 
	 * コードで指定したボタンを押下しているか 
	 */ 
	public final boolean isPressed(final int keyCode) {
		int len = stateArray.length;
		boolean result = false;
		for(int i=0;i<len;++i){
			final KeyState state = stateArray[i];
			// keyCode is matched as a button mask, not an Android key code. Any state sharing a
			// bit counts, so a mask of 1|2 gives true if either button is down.
			if((state.mask & keyCode) != 0){
				result = result | state.isPressed();
			}
		}
		return result;
	}

	public final boolean isJustPressed(final int keyCode) {
		int len = stateArray.length;
		boolean result = false;
		for(int i=0;i<len;++i){
			final KeyState state = stateArray[i];
			if((state.mask & keyCode) != 0){
				result = result | state.isJustPressed();
			}
		}
		return result;
	}

	/**
	 * ずっとキーを押下し続けているかを判定
	 * @param keyCode
	 * @return
	 */
	public final boolean isHeld(final int keyCode) {
		int len = stateArray.length;
		boolean result = false;
		for(int i=0;i<len;++i){
			final KeyState state = stateArray[i];
			if((state.mask & keyCode) != 0){
				result = result | state.isHeld();
			}
		}
		return result;
	}

	/** 
	 * キーが変化したかを判定 
	 * @return 
	 */ 
	public final boolean isChanged() {
		return (this.changed);
	} 
	/**
	 * キー初期化
	 */
	public final void requestReset() {
		this.resetPending = true;
	}


	/**
	 * キー押下イベントを処理する
	 * @param keyCode
	 * @param event
	 * @return
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			LogUtil.info("KeyPadInputManager む？");
			return false;
		}

		// KEY_BACKの場合はAltが押されていなければ対象外。
    	if((keyCode == KeyEvent.KEYCODE_BACK)
    		 && (event.isAltPressed() == false)){
			LogUtil.info("KeyPadInputManager KEY Backボタンは対象外");
			return false;
		}


		// The first state with this key code ORs its button mask into pressedMask.
		int len = keyStates.size();
		for(int i=0;i<len;++i){
			final KeyState state = (KeyState) keyStates.get(i);
			if(state.getCode() == keyCode) {
				this.pressedMask |= state.mask;
				return true;
			}
		}
		
		return false;
	} 

	/* 
	 * キー解放イベントを処理する
	 */ 
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (event.getAction() != KeyEvent.ACTION_UP) {
			LogUtil.info("KeyPadInputManager む？？");
			return false;
		} 

		// KEY_BACKの場合はAltが押されていなければ対象外。
    	if((keyCode == KeyEvent.KEYCODE_BACK)
    		 && (event.isAltPressed() == false)){
			LogUtil.info("KeyPadInputManager KEY Backボタンは対象外");
			return false;
		}

	      
	    int len = keyStates.size();
	    for(int i=0;i<len;++i){
			final KeyState state = (KeyState) keyStates.get(i);
			if(state.getCode() == keyCode) {
				// Clearing only a set bit keeps a stray release from setting it. Since ENTER and
				// DPAD_CENTER share bit 1, releasing either one clears it even while the other is
				// still down.
				if ((this.pressedMask & state.mask) != 0) { 
					this.pressedMask ^= state.mask; 
				} 
				return true; 
			} 
		}
	    return false; 
	} 
}
