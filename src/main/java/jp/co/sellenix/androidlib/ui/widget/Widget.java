/*
 * Base for widgets that share one static active slot guarded by LOCK. At most one widget is
 * current, and handle forwards input only when the slot is empty or held by this widget.
 * Subclasses claim and release the slot with tryActivate, while deactivate releases it and then
 * calls onRelease.
 */
package jp.co.sellenix.androidlib.ui.widget;

import jp.co.sellenix.androidlib.input.event.InputEvent;

public abstract class Widget {

	private static Widget current = null;
	private static Object LOCK = new Object();

	/**
	 * いずれかのウィジェットがアクティブかを返す。
	 */
	public static boolean isAnyActive() {
		synchronized (LOCK) {
			return current != null;
		}
	}

	protected abstract void onInput(InputEvent e);

	/**
	 * アクティブ状態を切り替える。
	 * @param onOff trueでアクティブ化、falseでアクティブ解除
	 * @return 他のウィジェットがアクティブでアクティブ化できなかった場合にfalse。それ以外はtrue。
	 */
	protected final boolean tryActivate(boolean onOff) {
		// Nested calls take the same monitor again, which Java allows because monitors are
		// reentrant.
		synchronized (LOCK) {
			boolean result = true;
			if (onOff) {
				// Activating the widget that is already current succeeds and leaves it current.
				if(isAnyActive() && !isActive()) {
					result = false;
				}else {
					current = this;
				}
			}else {
				if (isActive()) {
					current = null;
				}
			}
			return result;			
		}
	}

	protected abstract void onRelease();

	/**
	 * 他にアクティブなウィジェットが無いか、自身がアクティブな場合に入力を処理する。
	 * @param ev フレームごとの入力状態
	 */
	public final void handle(InputEvent ev) {
		if(!isAnyActive() || isActive()) {
			onInput(ev);
		}
	}
	
	/**
	 * 自身がアクティブなウィジェットかを返す。
	 */
	public final boolean isActive() {
		synchronized (LOCK) {
			boolean result = false;
			if (current != null) {
				result = current.equals(this);
			}
			return result;
		}
	}
	/**
	 * まだ他のUIがアクティブになっていない状態なら、trueを返す。
	 * ただし、自身がアクティブだった場合はfalseを返す。
	 */
	public final boolean canActivate() {
		synchronized (LOCK) {
			return !isAnyActive() && !isActive();
		}
	}

	/**
	 * アクティブ状態を解除し、onReleaseを呼ぶ。
	 */
	public final void deactivate() {
		tryActivate(false);
		// onRelease runs even when this widget was not active.
		onRelease();
	}

}
