/*
 * Holds one frame of touch input as public mutable fields: an active flag, a pointer count, and
 * three owned sub-objects for position, touch flags and accumulated motion. reset() returns all of
 * them to their idle values in place.
 */
package jp.co.sellenix.androidlib.input.event;

public class InputEvent {
	/** 指が画面に触れている場合にtrue */
	public boolean active;
	
	/** 画面をタッチしている指の数 */
	public int pointerCount;
	
	/** 画面上の指の位置。位置が無効なときはposition.validがfalseになっています。*/
	public TouchPosition position;
	
	/** 画面がタッチされた、されていない、等*/
	public TouchState touch;
	
	/** 画面タッチの際の移動量などの情報 */
	public PointerState motion;

	/**
	 * @param dpiX 横方向のDPI
	 * @param dpiY 縦方向のDPI
	 */
	public InputEvent(float dpiX, float dpiY) {
		active = false;
		pointerCount = 0;
		position = new TouchPosition();
		motion = new PointerState(dpiX, dpiY);
		touch = new TouchState();
	}
	
	/**
	 * 全ての状態をリセットする。
	 */
	public void reset() {
		active = false;
		pointerCount = 0;
		position.reset();
		motion.reset();
		touch.reset();
	}
}
