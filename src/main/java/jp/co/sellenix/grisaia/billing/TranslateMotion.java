/*
 * Interpolates linearly from a start point to targetX and targetY over half the given duration.
 * The start point is either customX/customY from the second constructor or, otherwise, the
 * durationX argument passed to start, which is used for both axes. setup derives a speed per time
 * unit from that start point, and update writes the start value plus speed times elapsed, snapping
 * to the target at the end.
 */
package jp.co.sellenix.grisaia.billing;

import jp.co.sellenix.androidlib.util.LogUtil;

/**
 * Moves from a start point to a target and writes absolute values to scaleX and scaleY, not
 * deltas.
 */
class TranslateMotion extends Motion {

	float baseX;
	float baseY;
	int targetX;
	int targetY;
	int targetZ;
	float speedX;
	float speedY;
	boolean useCustom = false; // true when the start point comes from customX/customY
	float customX = 100.0f;
	float customY = 100.0f;
	float customZ = 100.0f;

	public TranslateMotion(int tag, int duration, int endX, int endY, int endZ,
			int step) {
		super(tag, duration);
		targetX = endX;
		targetY = endY;
		targetZ = endZ;
		repeatCount = step;
		useCustom = false;
	}

	public TranslateMotion(int tag, int duration, int endX, int endY, int endZ,
			int step, int startX, int startY, int startZ) {
		super(tag, duration);
		targetX = endX;
		targetY = endY;
		targetZ = endZ;
		customX = startX;
		customY = startY;
		customZ = startZ;
		useCustom = true;
		repeatCount = step;
	}

	@Override
	public void update() {
		// Based on total elapsed rather than step, so a frame of any size lands on the correct
		// point.
		float moveX = (speedX * elapsed);
		float moveY = (speedY * elapsed);
		
		if (elapsed >= duration) {
			elapsed = duration;
			output.scaleX = targetX + 0.0f;
			output.scaleY = targetY + 0.0f;
			LogUtil.info(getClass().getSimpleName() + " : " + description.toString());
			// The target is written on this frame; after resetProgress the next update starts
			// again from the base values.
			if (repeatCount == -1) {
				resetProgress();
			} else {
				running = false;
			}
		} else {
			// With base 0, target 100 and duration 50, the speed is 2, so elapsed 10 gives 20.
			output.scaleX = moveX + baseX;
			output.scaleY = moveY + baseY;
		}
	}

	@Override
	public void start(int normalX, int normalY, int durationX, int durationY,
			int step) {
		setup(targetX, targetY, targetZ, durationX, durationX, repeatCount);
	}

	public void setup(int endX, int endY, int endZ, int durationX,
			int durationY, int step) {
		setDescription(tag + " " + baseDuration + " " + endX + " " + endY + " " + endZ + " " + durationX + " " + durationY + " " + step);
		duration = baseDuration / 2;
		repeatCount = step;

		targetX = endX;
		targetY = endY;
		targetZ = endZ;
		if (useCustom) {
			// The custom start point, when present, overrides the durationX and durationY
			// arguments.
			baseX = customX;
			baseY = customY;
		} else {
			baseX = durationX;
			baseY = durationY;
		}
		float totalX = (float)targetX - (float)baseX;
		float totalY = (float)targetY - (float)baseY;
		speedX = totalX / duration;
		speedY = totalY / duration;
	}

	@Override
	public void reset() {
		// The update below takes the end branch, writes the target, and stops because repeatCount
		// is cleared.
		elapsed = duration;
		repeatCount = 0;
		update();
	}
}
