/*
 * Turns a drag along one horizontal or vertical track into an integer between min and max. When a
 * touch lands inside the track plus the thumb area, onInput claims the shared active slot and
 * stores a clamped start point centred on the thumb. It then passes that start plus the
 * accumulated motion to updateValue, which clamps the position, maps it to the range and fires
 * onValueChanged when the value changes. Lifting the finger gives up the slot.
 */
package jp.co.sellenix.androidlib.ui.widget;

import jp.co.sellenix.androidlib.input.event.InputEvent;
import jp.co.sellenix.androidlib.util.LogUtil;

/**
 * 左右や上下にドラッグして1つの値を変える機能を持ったウィジェット。
 */
public abstract class Knob extends Widget {
	/** ハンドルの当たり判定矩形の幅 */
	private int thumbWidth = 0;
	/** ハンドルの当たり判定矩形の高さ */
	private int thumbHeight = 0;
	/** 領域の左上X */
	private int minX = 0;
	/** 領域の左上Y */
	private int minY = 0;
	/** x方向の移動幅 */
	private int rangeW = 0;
	/** y方向の移動幅 */
	private int rangeH = 0;

	/** 現在の値 */
	private int value = 0;
	/** 値の最小値 */
	private int min = 0;
	/** 値の最大値 */
	private int max = 100;
	/** ドラッグ開始時のハンドル位置X */
	private float dragX = 0;
	/** ドラッグ開始時のハンドル位置Y */
	private float dragY = 0;

	/**
	 * ドラッグで値をいじるボタンを設ける。
	 * 現状では左右or上下のいずれかの方向にドラッグして値をいじる。両方を同時には不可能。
	 * @param thumbWidth ハンドルの当たり判定の幅
	 * @param thumbHeight ハンドルの当たり判定の高さ
	 * @param minX 左上X
	 * @param minY 左上Y
	 * @param rangeW x方向の移動幅
	 * @param rangeH y方向の移動幅
	 */
	public Knob(int thumbWidth, int thumbHeight, int minX, int minY, int rangeW, int rangeH) {
		// The check rejects a negative range or both ranges positive. Both ranges at zero still
		// pass, and updateValue then logs an error and yields min. The checked Exception is
		// rethrown unchecked through sneakyThrow.
		try {
			if (rangeW < 0 || rangeH < 0 || (rangeW > 0 && rangeH > 0) ) {
				throw new Exception("rangeW>0&&rangeH==0 \u304b rangeW==0&&rangeH>0\u3092\u6307\u5b9a\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
			}
			this.thumbWidth = thumbWidth;
			this.thumbHeight = thumbHeight;
			this.minX = minX;
			this.minY = minY;
			this.rangeW = rangeW;
			this.rangeH = rangeH;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * @param px 座標X
	 * @param py 座標Y
	 * @return 引数がwidgetの有効領域に含まれているかを判定する
	 */
	private final boolean contains(float px, float py) {
		// Edges are inclusive, and the area extends past the end of the track by the thumb size.
		return px >= minX && px <= minX + rangeW + thumbWidth && py >= minY && py <= minY + rangeH + thumbHeight;
	}

	/**
	 * ドラッグ位置を領域内に収め、値の計算をする。
	 * @param px ドラッグ位置X
	 * @param py ドラッグ位置Y
	 */
	private final void updateValue(float px, float py) {
		int old = getValue();
		if (px < minX) {
			px = minX;
		}
		if (px > minX + rangeW) {
			px = minX + rangeW;
		}
		if (py < minY) {
			py = minY;
		}
		if (py > minY + rangeH) {
			py = minY + rangeH;
		}
		float r = 0;
		if (rangeW > 0) {
			// Example: with minX 10, rangeW 200, min 0 and max 100, a px of 110 gives r 0.5 and a
			// value of 50. The int cast truncates toward zero.
			r = (px - minX) / (rangeW);
		}else if (rangeH > 0) {
			r = (py - minY) / (rangeH);
		}else {
			LogUtil.error("\u60f3\u5b9a\u5916\u306e\u72b6\u614b\u3067\u3059\u3002");
		}
		value = (int) (r * (max - min) + min);
		if (old != value) {
			onValueChanged(value);
		}
	}

	@Override
	protected void onRelease() {
	}

	@Override
	protected void onInput(InputEvent ev) {
		if(canActivate()){
			// This line is reached only while no widget is active. A frame with no contact and no
			// accumulated movement cannot start a drag.
			if(!ev.active && !ev.motion.hasMoved()) {
				return;
			}
			float px = ev.motion.rawX;
			float py = ev.motion.rawY;
			if(!contains(px, py)) {
				return;
			}
			// The thumb size is halved with integer division. A thumbWidth of 40 and a touch at
			// 130 give a start of 110, which is then clamped to the track.
			dragX = px - thumbWidth / 2;
			dragY = py - thumbHeight / 2;
			if (dragX < minX) {
				dragX = minX;
			}
			if (dragX > minX + rangeW) {
				dragX = minX + rangeW;
			}
			if (dragY < minY) {
				dragY = minY;
			}
			if (dragY > minY + rangeH) {
				dragY = minY + rangeH;
			}
			tryActivate(true);
		}
		// The active knob also reaches this line, because handle calls onInput only when no widget
		// or this widget is active. The drag position is the stored start plus the total motion,
		// for example 110 + 30 = 140.
		if (!ev.active) {
			LogUtil.debug("\u30c4\u30de\u30df\u304c\u96e2\u3055\u308c\u305f");
			tryActivate(false);
		}else {
			updateValue(dragX + ev.motion.totalDx, dragY + ev.motion.totalDy);
		}
	}

	public int getMax() {
		return max;
	}

	public int getMin() {
		return min;
	}

	protected abstract void onValueChanged(int value);

	public int getValue() {
		return value;
	}

	/**
	 * Value値を設定します。
	 * @param value 設定したい値
	 */
	public void setValue(int value) {
		// The callback runs before the field is assigned, so getValue() inside it still returns
		// the old value. The knob also gives up the active slot.
		if (this.value != value) {
			onValueChanged(value);
		}
		this.value = value;
		tryActivate(false);
	}

	public void setMinMax(int min, int max) {
		// An inverted pair is logged and ignored. Otherwise the current value is clamped into the
		// new range without calling onValueChanged.
		if (min > max) {
			LogUtil.error("UIKnob::setMinMax(" + min + "," + max
					+ ") min<=max\u3067\u306a\u3051\u308c\u3070\u306a\u308a\u307e\u305b\u3093");
		}else {
			this.min = min;
			this.max = max;
			if (value < this.min) {
				value = this.min;
			}
			if (value > this.max) {
				value = this.max;
			}
		}
	}

	/** 検査例外を宣言せずに投げ直す。 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
