/*
 * Mutable rectangle with four volatile int edges. setEmpty sets all four to zero, and set writes
 * them one at a time without a lock, so a concurrent reader can see a mix of old and new edges.
 */
package jp.co.sellenix.androidlib.graphics;

/**
 * 座標を保持するクラス
 */
public class IntRect {

	public volatile int left;
	public volatile int top;
	public volatile int right;
	public volatile int bottom;

	public IntRect() {
		this.setEmpty();
	}

	public IntRect(int left, int top, int right, int bottom) {
		this.set(left, top, right, bottom);
	}

	public IntRect(IntRect rect) {
		this.left = rect.left;
		this.top = rect.top;
		this.right = rect.right;
		this.bottom = rect.bottom;
	}

	public void setEmpty() {
		this.set(0, 0, 0, 0);
	}

	public void set(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
