/*
 * Calls onClick whenever a valid touch position lies inside a fixed rectangle, provided no other
 * widget holds the active slot. The button never claims that slot itself.
 */
package jp.co.sellenix.androidlib.ui.widget;

import jp.co.sellenix.androidlib.input.event.InputEvent;

/**
 * 長方形のボタンを実現するクラス。
 */
public abstract class RectButton extends Widget {
	private int x = 0;
	private int y = 0;
	private int width = 0;
	private int height = 0;

	public RectButton(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * タッチがこの矩形の範囲内かを判定する。
	 */
	private boolean contains(int px, int py) {
		return px >= x && px <= x + width && py >= y && py <= y + height;
	}

	@Override
	protected void onRelease() {
	}

	@Override
	protected void onInput(InputEvent ev) {
		if(ev.position.valid && (!isAnyActive() || isActive())){
			// Coordinates are truncated to int and the edges are inclusive, so the test covers
			// width+1 by height+1 pixels.
			if(contains((int)ev.position.x, (int)ev.position.y)) {
				onClick();
			}
		}
	}

	protected abstract void onClick();

}
