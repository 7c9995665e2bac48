/*
 * Records the last raw screen coordinates of a touch and sums scroll deltas into pixel totals,
 * then converts those totals to millimetres using per-axis DPI fixed at construction.
 * copyTranslated builds a scaled, offset copy for another coordinate space, while the millimetre
 * values pass through unchanged.
 */
package jp.co.sellenix.androidlib.input.event;

import android.view.MotionEvent;

/**
 * タッチされた指の画面上の位置と、指の移動量の累積を記録する。
 * 移動量はピクセル単位とミリメートル単位の両方で管理する。
 */
public class PointerState {

	private float dpiX;
	private float dpiY;
	
	/** 最後に記録したイベントの画面上の絶対座標X */
	public float rawX = 0f;
	/** 最後に記録したイベントの画面上の絶対座標Y */
	public float rawY = 0f;
	/** X方向のスクリーンピクセル単位の移動量の累積 */
	public float totalDx = 0f;
	/** Y方向のスクリーンピクセル単位の移動量の累積 */
	public float totalDy = 0f;
	/** X方向の移動量の累積をMM単位に換算した値 */
	public float distanceMmX = 0f;
	/** Y方向の移動量の累積をMM単位に換算した値 */
	public float distanceMmY = 0f;

	public PointerState(float dpiX, float dpiY) {
		this.dpiX = dpiX;
		// A DPI of zero or less would make the millimetre division meaningless, so the value falls
		// back to 160.
		if (this.dpiX <= 0) {
			this.dpiX = 160.0f;
		}
		this.dpiY = dpiY;
		if (this.dpiY <= 0) {
			this.dpiY = 160.0f;
		}
		reset();
	}

	public void reset() {
		rawY = rawX = totalDx = totalDy = distanceMmX = distanceMmY = 0;
	}

	/**
	 * イベントの画面上の絶対座標を保持しておく。
	 */
	public void recordRaw(MotionEvent event) {
		rawX = event.getRawX();
		rawY = event.getRawY();
	}

	/**
	 * スクロールの移動量をタッチの移動量に積算し、MM単位の移動量を更新する。
	 */
	public void accumulate(MotionEvent e1, MotionEvent e2, float dx, float dy) {
		// Deltas are subtracted, so a dx of -5 adds 5 to totalDx.
		totalDx += -dx;
		totalDy += -dy;
		// Millimetres come from inches times 25.4, so 160 px at 160 DPI gives 25.4 mm. The value
		// is recomputed from the running total on each call, not summed.
		distanceMmX = totalDx / this.dpiX * 25.4f;
		distanceMmY = totalDy / this.dpiY * 25.4f;
	}

	/**
	 * タッチイベントの座標を変換するために使用する。
	 * @param src コピー元
	 * @param deviceScale 座標スケール。出力値はsrcValue/deviceScaleとなる。
	 * @param offsetX 座標から引かれるオフセットX
	 * @param offsetY 座標から引かれるオフセットY
	 */
	public void copyTranslated(PointerState src, float deviceScale, int offsetX, int offsetY) {
		if (deviceScale <= 0 ) {	//ありえないが、deviceScaleがマイナスだとsrc値が-1倍になってしまうので念のため
			deviceScale = 1.0f;
		}
		// Example: a src.rawX of 300, an offsetX of 20 and a deviceScale of 2 give 140.
		rawX = (src.rawX - offsetX) / deviceScale;
		rawY = (src.rawY - offsetY) / deviceScale;

		totalDx = src.totalDx / deviceScale;
		totalDy = src.totalDy / deviceScale;

		// MM単位の値はdeviceScaleによる除算は行わない
		distanceMmX = src.distanceMmX;
		distanceMmY = src.distanceMmY;
	}

	public boolean hasMoved() {
		return totalDx != 0 || totalDy != 0;
	}

	public void clear() {
		reset();
	}

}
