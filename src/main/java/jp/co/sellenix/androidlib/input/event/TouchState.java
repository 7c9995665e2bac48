package jp.co.sellenix.androidlib.input.event;

/**
 * 画面のタッチに関するイベント情報。
 * <br>
 * 特定の何かに触れたとかいう情報はなく、画面のどこかに触れたという情報のみを持つ。
 */
public class TouchState {
	/** 画面に触れた場合にtrue。 */
	public boolean down = false;
	
	/** 画面をドラッグしている場合にtrue。*/
	public boolean moved = false;
	
	/** タッチが解除された場合にtrue。*/
	public boolean up = false;
	
	/** 画面が触れられ続けている場合にtrue。*/
	public boolean held = false;
	
	/** 画面上の触れた位置X。 */
	public float x;

	/** 画面上の触れた位置Y。 */
	public float y;

	/**
	 * コンストラクタ
	 */
	public TouchState() {
		// Start from the same all-false, zero-coordinate state that reset() produces.
		reset();
	}
	
	/**
	 * 全ての状態をリセットする。
	 */
	public void reset() {
		down = moved = up = held = false;
		y = x = 0;
	}
	
	/**
	 * srcの状態をコピーし、座標はdeviceScaleで割った値を使う。
	 * @param src コピー元
	 * @param deviceScale 座標スケール
	 */
	public void copyScaled(TouchState src, float deviceScale) {
		// A non-positive scale is replaced by 1 so that coordinates are never flipped in sign or
		// divided by zero.
		if (deviceScale <= 0 ) {	//ありえないが、deviceScaleがマイナスだとsrc値が-1倍になってしまうので念のため
			deviceScale = 1.0f;
		}
		down = src.down;
		moved = src.moved;
		up = src.up;
		held = src.held;
		// Only the coordinates are scaled. For example, x 300 with scale 1.5 gives 150 / 0.75...
		// i.e. 300 / 1.5 = 200.
		x = src.x / deviceScale;
		y = src.y / deviceScale;
	}
	
	/**
	 * いずれかのタッチ状態がtrueかを判定する。
	 * @return down、moved、up、heldのいずれかがtrueの場合にtrue
	 */
	public boolean hasAnyTouch() {
		// Returns false only right after reset() or when every flag is off.
		return down || moved || up || held;
	}
}
