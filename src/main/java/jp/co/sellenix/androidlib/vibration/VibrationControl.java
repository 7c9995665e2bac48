/*
 * Drives the device Vibrator from a frame-stepped pattern. start stores a VibrationPattern and
 * rewinds the frame counter. update, called once per frame, checks whether a step begins on this
 * frame, turns that step's level into a wait-and-vibrate pulse sequence in a shared buffer, and
 * hands the buffer to the Vibrator. init must supply a Context first; until then vibrator stays
 * null and update does nothing.
 */
package jp.co.sellenix.androidlib.vibration;

import android.content.Context;
import android.os.Vibrator;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.util.LogUtil;

/**
 * 振動パターンの再生を制御するシングルトン。
 */
public class VibrationControl {
	public static final int MAX_DURATION = EngineCore.toFrameCount(10000);
	/**
	 * The single instance is created eagerly, and the constructor is private.
	 */
	private static VibrationControl INSTANCE = new VibrationControl();

	/**
	 * Each row is {wait, vibrate, multiplier}. update writes wait*multiplier and
	 * vibrate*multiplier as one pair, so row 0 gives 60 ms off and 20 ms on, and row 4 gives 60 ms
	 * on with no gap.
	 */
	static final long[][] LEVEL_PATTERNS = {
		{6, 2, 10}, /* 0 */
		{4, 2, 10}, /* 1 */
		{2, 4, 10}, /* 2 */
		{1, 5, 10}, /* 3 */
		{0, 6, 10},
	};
	static final int LEVEL_COUNT = LEVEL_PATTERNS.length;

	double strength;
	/**
	 * After reset, this counter equals MAX_DURATION, which update treats as idle.
	 */
	int elapsed; //MAX32767

	VibrationPattern pattern = null;
	boolean paused = false;
	Vibrator vibrator = null;
	private long[] buffer = new long[64];
	boolean repeat = false;
	/**
	 * デバッグモード時にtrueなら振動させない。
	 */
	public boolean suppressed = false;
	public int currentLevel = 0;
	public final String[] LEVEL_NAMES = {
		"\u505c\u6b62",
		"\u6700\u5f31",
		"\u5f31",
		"\u4e2d",
		"\u5f37",
		"\u6700\u5f37",
	};

	private VibrationControl() {
		vibrator = null;
	}

	public static VibrationControl getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		if( null != context ){
			Vibrator tmp = null;
			try{
				tmp = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
			}catch(Exception e){
				vibrator = null;
				LogUtil.error(e.getLocalizedMessage());
			}
			if(tmp != null) {
				boolean success = true;
				try{
					// Calling cancel tests whether the service is usable, and the Vibrator is kept
					// only if the call succeeds.
					tmp.cancel();
				}catch(Exception e){
					LogUtil.error("VibratorControl\u5b9f\u884c\u5931\u6557\u3002\u4f7f\u7528\u3057\u305f\u3044\u5834\u5408\u3067\u30d1\u30fc\u30df\u30c3\u30b7\u30e7\u30f3\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u306a\u3044\u5834\u5408\u306f\u8a2d\u5b9a\u3057\u3066\u304f\u3060\u3055\u3044 ");
					LogUtil.error(e.getLocalizedMessage());
					vibrator = null;
					success = false;
				}
				if (success) {
					vibrator = tmp;
				}
			}
			reset();
	        }
	}

	public void setPaused(boolean onOff) {
		// Only the change into the paused state cancels vibration. While paused, update skips its
		// body, so elapsed stops advancing and the pattern later resumes from the same frame.
		if (paused != onOff && onOff && vibrator != null) {
			vibrator.cancel();
		}
		paused = onOff;
	}

	/**
	 * 現在の振動を止め、指定したパターンの再生を開始する。
	 */
	public boolean start(VibrationPattern pattern) {
		stop();
		if (pattern != null) {
			elapsed = 0;
			this.pattern = pattern;
			// Every started pattern plays with repeat set, and the method always returns true. A
			// null pattern only stops the current one.
			repeat = true;
		}
		return true;
	}

	public void reset() {
		elapsed = MAX_DURATION;
		strength = 0;
		pattern = null;
		paused = false;
		if (buffer != null) {
			for (int i = 0; i < buffer.length; i++) {
				buffer[i] = 0L;
			}
		}
	}

	/**
	 * 振動を止めて状態をリセットする。
	 */
	public void stop() {
		if (vibrator != null) {
			vibrator.cancel();
		}
		reset();
	}

	/**
	 * ループで呼び出す。
	 * 経過フレームに応じた振動パターンを適用し、経過フレームを進める。
	 */
	public boolean update() {

		// The body runs only when a vibrator exists, debug suppression is off and playback is not
		// paused.
		if (vibrator != null &&
			(!EngineCore.debugMode || !suppressed) &&
			(!paused || vibrator == null)) {
			if (pattern != null && elapsed < MAX_DURATION) {
				int count = pattern.stepCount;
				for (int i = 0; i < count; i++) {
					int dur = 0;
					// Step times are halved with integer division before they are matched to the
					// frame counter, so times 20 and 21 both fire at frame 10. Only the first
					// matching step is applied, because of the break.
					if (pattern.steps[i].time / 2 == elapsed) {
						// A step lasts until the next one: times 0 and 20 give (int)(33.333332 *
						// 20 * 0.5) = 333 ms. The last step keeps dur at 0, so its buffer is
						// filled with zeros.
						if (i + 1 != count) {
							/* 33.333332f ≒ 1000 / 30 */
							dur = (int) (33.333332f * (pattern.steps[i + 1].time - pattern.steps[i].time) * 0.5f);
						}
						else {
							if ((int) (pattern.steps[i].level) != 0) {
								LogUtil.debug("\u6700\u7d42\u30d5\u30ec\u30fc\u30e0\u30d1\u30bf\u30fc\u30f3\u304c\u505c\u6b62\u6307\u5b9a\u3058\u3083\u306a\u3044\u306e\u3067\u9650\u754c\u6642\u9593\u307e\u3067\u63fa\u308c\u3066\u3057\u307e\u3044\u307e\u3059");
							}
						}
						// The level must lie in 0..1 for the index to land on one of the five
						// rows. For example, 0.6 * 4 = 2.4, which truncates to row 2.
						strength = pattern.steps[i].level * (LEVEL_COUNT - 1);
						long[] levelPattern = LEVEL_PATTERNS[(int) strength];
						int length = buffer.length;
						long time = 0;
						// Pairs are added until they cover dur. With row 2, each pair spans 60 ms,
						// so 333 ms takes six pairs (360 ms) and the remaining 26 pairs are
						// zeroed.
						for (int j = 0; j < length; j += 2) {
							if (time < dur) {
								buffer[j] = levelPattern[0] * levelPattern[2];
								buffer[j + 1] = levelPattern[1] * levelPattern[2];
								time += (buffer[j] + buffer[j + 1]);
							}
							/* buffer領域が必要以上に空いた時に、前の情報が残るのを回避 */
							else {
								buffer[j] = 0L;
								buffer[j + 1] = 0L;
							}
						}
						currentLevel = (int) strength;
						if (repeat) {
							// A repeat index of 0 loops the whole buffer from the start until it
							// is cancelled.
							vibrator.vibrate(buffer, 0);
						}
						else {
							vibrator.vibrate(buffer, -1);
						}
						break;
					}
				}
			} else {
				strength = 0;
				currentLevel = 0;
			}

			// The counter stops at Short.MAX_VALUE so it cannot overflow.
			if (elapsed < Short.MAX_VALUE) {
				++elapsed;
			}
			// Between steps, strength keeps the last step's level, so cancel fires only after a
			// zero-level step or while idle.
			if (strength == 0 && vibrator != null) {
				try{
					vibrator.cancel();
				}catch(Exception e){
					LogUtil.error(e.getLocalizedMessage());
				}
			}
		}
		return true;
	}

}
