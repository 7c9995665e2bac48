/*
 * Maps each button bit mask to a display label in keyLabels. It also pairs masks with Android key
 * codes in keyCodes, which KeyPadInputManager.init turns into one KeyState per row.
 */
package jp.co.sellenix.androidlib.input;

import android.view.KeyEvent;

import java.util.HashMap;

/** 
 * ボタンのマスク値と表示名・キーコードの対応表
 */ 
public final class KeyTable { 
	
	public static HashMap keyLabels = new HashMap();
	static {
		keyLabels.put(256, "←"); 
		keyLabels.put(512, "→"); 
		keyLabels.put(64, "↑");
		keyLabels.put(128, "↓"); 
		keyLabels.put(1024, "L1");
		keyLabels.put(2048, "R1");
		
		keyLabels.put(16, "Select"); 
		keyLabels.put(32, "Start"); 
		
		keyLabels.put(1, "○");
		keyLabels.put(2, "×");
		keyLabels.put(4, "△");
		keyLabels.put(8, "□");
	}
			
			
	/** 
	 * {ボタンのマスク値, キーコード}
	 * × は BACK キー(Alt 付きのみ受け付ける)に割り当てる
	 */ 
	public static int[][] keyCodes = new int[][] { 

			{1, KeyEvent.KEYCODE_DPAD_CENTER} 
			,{2, KeyEvent.KEYCODE_BACK} 
			,{4, KeyEvent.KEYCODE_BUTTON_Y} 
			,{8, KeyEvent.KEYCODE_BUTTON_X} 
			,{64, KeyEvent.KEYCODE_DPAD_UP} 
			,{128, KeyEvent.KEYCODE_DPAD_DOWN} 
			,{256, KeyEvent.KEYCODE_DPAD_LEFT} 
			,{512, KeyEvent.KEYCODE_DPAD_RIGHT} 
			,{1024, KeyEvent.KEYCODE_BUTTON_L1} 
			,{2048, KeyEvent.KEYCODE_BUTTON_R1} 
			,{16, KeyEvent.KEYCODE_BUTTON_SELECT} 
			,{32, KeyEvent.KEYCODE_BUTTON_START} 
			,{1, KeyEvent.KEYCODE_ENTER} 
	 	}; 

}
