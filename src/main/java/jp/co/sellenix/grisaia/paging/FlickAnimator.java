/*
 * Moves a position linearly from one integer to another, one velocity step per step() call.
 * start() stores both ends and sets velocity to distance / time, so time is the number of steps.
 * begin() then marks it started, and until then isRunning and isFinished both report false. stop()
 * snaps to the end and leaves it neither running nor finished.
 */
package jp.co.sellenix.grisaia.paging;

/**
 * ページめくりアニメーション
 */
public class FlickAnimator {
	private int startPos = 0;
	private int endPos = 0;
	private int distance = 0;
	private float velocity = 0;
	private float position = 0;
	private boolean finished = false;
	private boolean started = false;

	public FlickAnimator() {
	}

	public void stop() {
		snapToEnd();
		finished = false; // not done but not running
		started = false;
	}

	/** アニメーション開始用パラメータをセット */
	public void start(int start, int end, int time) {
		startPos = start;
		endPos = end;
		if (start < end) {
			distance = (end - start);
		} else {
			distance = (start - end);
			distance *= -1;
		}
		// Example: 0 to -800 over 16 steps gives a velocity of -50 per step.
		velocity = ((float) distance) / time;
		position = startPos;
		finished = false;
		started = false;
	}

	/** アニメーション開始 */
	public void begin() {
		position = startPos;
		finished = false;
		started = true;
	}

	/** 開始済みなら終了位置へ移動する。 */
	public void snapToEnd() {
		if (started) {
			position = endPos;
		}
	}

	/** アニメーションが終了したかどうか */
	public boolean isFinished() {
		return (started) ? finished : false;
	}

	/** アニメーションの途中かどうか */
	public boolean isRunning() {
		return (started && !finished);
	}

	/** 現在のアニメーションのスピード取得 */
	public float getVelocity() {
		return velocity;
	}

	/**
	 * スピード分を足して、次の運動カウントに進める。
	 */
	public int step() {
		if (finished) {
			return ((int) position);
		}

		position += velocity;
		// The sign of distance sets the direction, and the last step is clamped to endPos either
		// way. A zero distance finishes on the first step.
		if (distance < 0) {
			if (((int) position) <= endPos) {
				position = endPos;
				finished = true;
				return endPos;
			}
		} else {
			if (((int) position) >= endPos) {
				position = endPos;
				finished = true;
				return endPos;
			}
		}

		return ((int) position);
	}
}
