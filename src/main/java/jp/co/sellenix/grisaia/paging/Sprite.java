/*
 * Base touch target made of a rectangle and a float offset that shifts it. translate adds to the
 * offset, setOffset replaces it and setRect zeroes it. hitTest checks a point against the shifted
 * rectangle and calls the onTap hook on a hit. Subclasses override reset, translate, setOffset and
 * the empty on* hooks.
 */
package jp.co.sellenix.grisaia.paging;

import jp.co.sellenix.androidlib.graphics.IntRect;
import jp.co.sellenix.androidlib.util.LogUtil;

public class Sprite {
	private IntRect bounds; // 矩形
	protected boolean visible; // 可視(タッチ判定等を行う)
	protected boolean active; // 可動
	protected boolean moved; // 移動状態
	protected float offsetX; // 現在のX移動量
	protected float offsetY; // 現在のY移動量
	protected int id; // 識別ID

	public Sprite() {
		this.bounds = null;
		this.visible = false;
		this.active = false;
		this.moved = false;
		this.offsetX = 0.0F;
		this.offsetY = 0.0F;
		// The default id 2147483646 is the same value that reset restores.
		this.id = 2147483646;
	}

	/* 妥当性チェックなし */
	public Sprite(int x, int y, int w, int h, boolean isVisible, int id) {
		setBounds(x, y, w, h);
		this.visible = isVisible;
		this.active = false;
		this.offsetX = 0.0F;
		this.offsetY = 0.0F;
		this.id = id;
	}

	/* 廃棄 */
	public void reset() {
		this.visible = false;
		this.active = false;
		this.moved = false;
		this.offsetX = 0.0F;
		this.offsetY = 0.0F;
		this.id = 2147483646;
	}

	/* 位置設定 */
	public void translate(float x, float y) {
		// Without bounds, the offset is not changed.
		if (this.bounds != null) {
			this.offsetX += x;
			this.offsetY += y;
		}
	}

	/* 矩形設定 */
	public void setRect(IntRect r) {
		// A null rectangle is ignored, so the old bounds and offset stay.
		if (r != null) {
			this.bounds = r;
			this.offsetX = 0.0F;
			this.offsetY = 0.0F;
		}
	}

	public final void setBounds(int x, int y, int w, int h) {
		// Width and height become the right and bottom edges: x=10 with w=40 gives left 10 and
		// right 50.
		setRect(new IntRect(x, y, x + w, y + h));
	}

	public final boolean hitTest(int x, int y) {
		if (this.visible) {
			if (this.bounds != null) {
				// Edges are inclusive and offsets are truncated toward zero: left 10, right 50 and
				// offsetX 20.7 accept x from 30 to 70.
				if ((x < this.bounds.left + (int) this.offsetX)
						|| (x > this.bounds.right + (int) this.offsetX)
						|| (y < this.bounds.top + (int) this.offsetY)
						|| (y > this.bounds.bottom + (int) this.offsetY)) {
					return false;
				}
				// Logs only on a hit, when the bounds are known to be non-null, because logState
				// reads them.
				logState();
				onTap(x, y);
				return true;
			}
			return false;
		}
		return false;
	}

	public void logState() {
		LogUtil.info("ID[" + this.id + "] Rect[" + this.bounds.left + ","
				+ this.bounds.top + "," + this.bounds.right + ","
				+ this.bounds.bottom + "] Trans[" + this.offsetX + ","
				+ this.offsetY + "]");
	}

	public void setOffset(float x, float y) {
		this.offsetX = x;
		this.offsetY = y;
	}

	public void onTap(int x, int y) {
	}

	public void onVisibilityChanged(boolean isVisible) {
	}

	public final int getId() {
		return this.id;
	}

	public void onUpdate() {
	}

	public final void refreshOffset() {
		// Fires onTap at the shifted top-left corner, as if that point were tapped; a hidden
		// sprite or one without bounds does nothing.
		if ((this.visible) && (this.bounds != null))
			onTap(this.bounds.left + (int) this.offsetX, this.bounds.top
					+ (int) this.offsetY);
	}

	protected void setVisible(boolean f) {
		this.visible = f;
	}
}
