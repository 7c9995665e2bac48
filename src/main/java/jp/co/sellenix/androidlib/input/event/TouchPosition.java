package jp.co.sellenix.androidlib.input.event;

public class TouchPosition {
	/** タッチ座標情報が有効な場合はtrue */
	public boolean valid;
	
	/** 画面上のタッチされている座標X */
	public float x;
	
	/** 画面上のタッチされている座標Y */
	public float y;

	/**
	 * A new position starts out invalid until set() is called.
	 */
	public TouchPosition() {
		reset();
	}
	
	public void reset() {
		valid = false;
		y = x = 0;
	}
	
	/**
	 * 値を設定する。
	 * このメソッドが呼ばれるとvalidがtrueになる。
	 * @param x x座標
	 * @param y y座標
	 */
	public void set(float x, float y) {
		// Calling set() is the only way valid becomes true. Only reset() makes it false again.
		this.valid = true;
		this.x = x;
		this.y = y;
	}
}
