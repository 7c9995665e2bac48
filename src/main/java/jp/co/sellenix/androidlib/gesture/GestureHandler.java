/*
 * Turns Android gesture callbacks into a per-frame input snapshot. Between frames, onDown,
 * onScroll, onFling, onSingleTapUp and onUp write into the pixel-space accumulator touchState. A
 * flick's direction becomes one of four touch flags. Once per frame, computeFrame copies
 * touchState into the caller's InputEvent in units, using the viewport's scale and offset. It then
 * clears the one-shot parts of touchState (tap position and flick flags), so each tap or flick is
 * reported in only one frame. Single and double taps also overwrite tapEvents[0].
 */
package jp.co.sellenix.androidlib.gesture;

import android.util.DisplayMetrics;
import android.view.MotionEvent;

import java.util.Objects;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.input.event.InputEvent;
import jp.co.sellenix.androidlib.input.event.PointerState;
import jp.co.sellenix.androidlib.input.event.TouchState;
import jp.co.sellenix.androidlib.graphics.RenderInfo;
import jp.co.sellenix.androidlib.util.LogUtil;

/**
 * ジェスチャー操作を行うクラスです。
 * 
 * <p>タッチ入力やフリックなどの機能の操作を定義します。
 * 
 * @see {@link GestureManager}
 * @see {@link GestureLogger}
 */
public class GestureHandler
	extends GestureLogger
{
	/**
	 * When true, onFling logs each flick's speed, direction flags and cancellations.
	 */
	static boolean debug = false;
	/**
	 * Type codes written into TouchRecord.type by onSingleTapUp and onDoubleTap.
	 */
	final static int EVENT_TAP_SINGLE = 1;
	final static int EVENT_TAP_DOUBLE = 2;
	
	private final static int MAX_EVENTS = 64;
	/**
	 * The constructor fills every slot, but the shown handlers write only index 0, so each new tap
	 * replaces the last.
	 */
	public TouchRecord[] tapEvents = null;
	public TouchRecord[] spareEvents = null;
	private GestureManager manager = null;
	
	// ジェスチャの挙動、状態にかかわる変数
	boolean active = false;
	boolean ready = false;
	float offsetX = 0.0f;
	float offsetY = 0.0f;
	DisplayMetrics metrics = null;
	/**
	 * Counts consecutive frames whose accumulated movement is past the drag threshold, and stops
	 * at Integer.MAX_VALUE instead of wrapping. A flick or a below-threshold frame resets it to 0.
	 */
	int dragCount = 0;
	/**
	 * Pixel-space accumulator: the gesture callbacks write it and computeFrame reads it and partly
	 * clears it.
	 */
	InputEvent touchState = null;

	/**
	 * ジェスチャー操作を行うクラスを生成します。
	 * 
	 * 
	 * @param manager マネージャーインスタンス
	 * @param metrics 表示画面のメトリクス（解像度）
	 */
	public GestureHandler(GestureManager manager, DisplayMetrics metrics)
	{
		tapEvents = new TouchRecord[MAX_EVENTS];
		spareEvents = new TouchRecord[MAX_EVENTS];
		this.manager = manager;
		this.metrics = metrics;
		// The metrics are dereferenced here, so a null metrics argument fails before the arrays
		// are filled.
		touchState = new InputEvent(metrics.xdpi, metrics.ydpi);

		for (int i = 0; i < MAX_EVENTS; i++) {
			// requireNonNull throws on the first iteration if manager is null, so a handler never
			// holds records without a manager.
			tapEvents[i] = new TouchRecord(Objects.requireNonNull(manager));
			spareEvents[i] = new TouchRecord(Objects.requireNonNull(manager));
		}
	}
	
	/**
	 * 入力情報をリセットします。
	 */
	public void reset() {
		dragCount = 0;
		touchState.reset();
	}

	/**
	 * 指が離されたことを検出した時に実行されます。
	 * 
	 * <p>タッチ状態を解除し、モーション情報をクリアします。
	 */
	@Override
	public boolean onUp(MotionEvent e) {
		super.onUp(e);
		touchState.active = false;
		// Releasing the finger drops the accumulated drag, so the next frame reports no motion.
		touchState.motion.clear();
		return true;
	}
	
	/**
	 * Builds one frame's state from the accumulated input. pointerCount works as a hold counter:
	 * it counts frames pressed without crossing the drag threshold, and at 10 or more a pending
	 * tap is discarded. Tap position example: raw x 540 with offsetX 60 and scale 2 gives (540 -
	 * 60) / 2 = 240 units. Always returns true.
	 */
	public boolean computeFrame(InputEvent state)
	{
		RenderInfo dpi = EngineCore.viewport.getRenderInfo();
		state.reset();
		// アクティブはそのまま
		state.active = touchState.active;
		// 押し続けている場合はタップ位置を破棄する
		if(touchState.pointerCount >= 10)
		{
			touchState.position.reset();
		}
		// フリック情報をピクセル→ユニット変換してコピー
		state.touch.copyScaled(touchState.touch, dpi.scale);
		// A flick this frame makes the output inactive, so it is not also read as a press or drag.
		if(touchState.touch.hasAnyTouch())
		{
			// フリックが検出された場合、ドラッグカウンタをクリアしアクティブを解除しておく
			dragCount = 0;
			state.active = false;
		}

		// 累計移動量が閾値を超えた場合はドラッグとして扱う
		if ((touchState.motion.totalDx > 20.0f || touchState.motion.totalDx < -20.0f) || (touchState.motion.totalDy > 20.0f || touchState.motion.totalDy < -20.0f))
		{
			if (dragCount < Integer.MAX_VALUE) {
				dragCount++;
			}
			// 累計移動量をそのままコピー
			touchState.pointerCount = 0;
			state.motion.copyTranslated(touchState.motion, dpi.scale, dpi.offsetX, dpi.offsetY);
		}
		else 
		{
			dragCount = 0;
			// 押している間はカウントを進める
			if (touchState.active)
			{
				touchState.pointerCount++;
			}
			else
			{
				touchState.pointerCount = 0;
			}
			
			// アクティブな場合のみモーション情報をコピーする
			if (state.active)
			{
				state.motion.copyTranslated(touchState.motion, dpi.scale, dpi.offsetX, dpi.offsetY);
			}
		}
			
		state.pointerCount = touchState.pointerCount;
		// A tap is reported only if the press was held for fewer than 10 frames. Reporting it
		// makes the frame inactive and restarts the hold counter.
		if (touchState.position.valid && touchState.pointerCount < 10)
		{
			// タップ位置をユニット座標に変換してコピーする
			state.position.valid = true;
			state.position.x = (touchState.position.x - dpi.offsetX) / dpi.scale;
			state.position.y = (touchState.position.y - dpi.offsetY) / dpi.scale;
			state.active = false;
			touchState.pointerCount = 0;
		}
		else
		{
			// なければ未指定にしておく
			state.position.reset();
		}
		
		// ここで内部状態をまとめてクリア
		touchState.position.reset();
		touchState.touch.reset();
		return true;
	}

	/**
	 * 新しくタッチイベントが発生した時に実行されます。
	 * 
	 * <p>タッチイベントを受け取り、イベントの種類に応じて処理します。
	 */
	public void dispatchEvent(MotionEvent event) {
		// GestureDetector has no up callback, so ACTION_UP is routed to onUp by hand. Every other
		// action reaches this handler only through the detector.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			onUp(event);
			break;
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		default:
			break;
		}
	}

	/**
	 * ダブルタップ動作のときに実行されます。
	 * 
	 * <p>ダブルタップイベントを受け取ったとき、そのイベントを記録します。
	 * 
	 * @see {@link TouchRecord}
	 */
	@Override
	public boolean onDoubleTap(MotionEvent e)
	{
		super.onDoubleTap(e);
		// Shares slot 0 with single taps. It does not set touchState.position, so a double tap
		// produces no tap position in computeFrame.
		TouchRecord record = tapEvents[0];
		record.type = EVENT_TAP_DOUBLE;
		record.rawX = e.getRawX();
		record.rawY = e.getRawY();
		return true;
	}

	/**
	 * 指が触れたときに実行されます。
	 * 
	 * <p>タッチイベントを受け取ったとき、そのイベントをタッチ入力状態として記録します。
	 */
	@Override
	public boolean onDown(MotionEvent e)
	{
		super.onDown(e);
		// Starts a press: marks it active, restarts the hold counter and records the raw starting
		// point of the motion.
		touchState.active = true;
		touchState.pointerCount = 0;
		touchState.motion.recordRaw(e);

		return true;
	}

	/**
	 * フリック動作を行うとに実行されます。
	 * 
	 * <p>フリックイベントを受け取ったときに、フリック動作の方向に応じたボタン入力情報として記録します。
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		super.onFling(e1, e2, velocityX, velocityY);
		// 速度ベクトルの角度
		double angle = Math.atan2(velocityY, velocityX);
		// デグリー角
		double degree = Math.toDegrees(angle);
		// モーション情報リセット
		touchState.motion.reset();
		// ボタン情報記録
		TouchState state = touchState.touch;
		state.reset();

		// The four ranges cover every angle, so exactly one flag is set: [-45, 45] held, (45, 135]
		// moved, beyond ±135 up, [-135, -45) down.
		if (degree >= -45 && degree <= 45) {
			state.held = true;
		}
		else if (degree > 45 && degree <= 135) {
			state.moved = true;
		}
		else if ((degree > 135) || (degree < -135)) {
			state.up = true;
		}
		else if (degree < -45 && degree >= -135) {
			state.down = true;
		}

		if (state.hasAnyTouch()) {
			// Stores the raw velocity in pixels per second; computeFrame scales it when copying.
			state.x = velocityX;
			state.y = velocityY;
		}

		// mm/s単位に変換
		float mdx = velocityX / metrics.xdpi * 25.4f;
		float mdy = velocityY / metrics.ydpi * 25.4f;
		// 画面上の速さ(mm/s)
		float screenSpeedMillState = (float) Math.sqrt(mdx * mdx + mdy * mdy);
		
		// Flicks slower than 150 mm/s are dropped by clearing all direction flags, so computeFrame
		// sees no flick.
		if (screenSpeedMillState < 150.0f) {
			// 遅いフリックはキャンセル
			state.reset();
			
			if (debug) {
				LogUtil.debug("フリッグキャンセル(最小フリックスピード=150.0mm/s, 今回=" + screenSpeedMillState + "mm/s)");
			}
		}
		
		if (debug) {
			LogUtil.debug("フリッグスピード(" + screenSpeedMillState + "mm/s)");

			if (state.down) {
				LogUtil.debug("上フリック");
			}
			if (state.moved) {
				LogUtil.debug("下フリック");
			}
			if (state.up) {
				LogUtil.debug("左フリック");
			}
			if (state.held) {
				LogUtil.debug("右フリック");
			}
		}

		return true;
	}

	/**
	 * スクロール操作を行うときに実行されます。
	 * 
	 * <p>スクロールイベントを受け取ったとき、そのイベントをモーション入力状態に反映させます。
	 * 
	 * @see {@link PointerState}
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		super.onScroll(e1, e2, distanceX, distanceY);
		PointerState mouse = touchState.motion;
		// Records the gesture's start point, then adds this step's distance. computeFrame reads
		// the resulting totals against its 20-pixel threshold.
		mouse.recordRaw(e1);
		mouse.accumulate(e1, e2, distanceX, distanceY);
		return true;
	}

	/**
	 * ショウ・プレスを行うときに実行されます。
	 */
	@Override
	public void onShowPress(MotionEvent e)
	{
		super.onShowPress(e);
	}
	
	/**
	 * シングルタップを行うときに実行されます。
	 * 
	 * <p>シングルタップイベントを受け取ったとき、そのイベントを記録します。
	 * 
	 * @see {@link TouchRecord}
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		super.onSingleTapUp(e);
		TouchRecord tap = tapEvents[0];
		tap.type = EVENT_TAP_SINGLE;
		tap.rawX = e.getRawX();
		tap.rawY = e.getRawY();
		
		// Pending tap position in raw screen pixels. The next computeFrame converts it or discards
		// it, depending on the hold counter.
		touchState.position.set(e.getRawX(), e.getRawY());

		return true;
	}
}
