/*
 * Rotates about up to three axes from zero to endX, endY and endZ, writing per-frame rotation
 * deltas to output.rotX, rotY and rotZ. setup computes a constant speed per axis over the halved
 * duration and marks the non-zero axes in axisMask. update multiplies each speed by the frame step
 * and tracks the accumulated angle in curX, curY and curZ. At the end it emits exactly the
 * remainder so the total matches the target; a looping motion instead emits the negated total to
 * return to zero.
 */
package jp.co.sellenix.grisaia.billing;

import jp.co.sellenix.androidlib.util.LogUtil;

class Rotation3DMotion extends Motion {
	
	int endX;
	int endY;
	int endZ;

	/**
	 * Bits of axisMask; an axis only rotates if its bit is set.
	 */
	private final int flagX = 0x1;
	private final int flagY = 0x2;
	private final int flagZ = 0x4;
	float curX;
	float curY;
	float curZ;
	float speedX;
	float speedY;
	float speedZ;
	int axisMask;

	public Rotation3DMotion(int tag, int duration, int endX, int endY, int endZ, int repeat) {
		super(tag, duration);
		this.endX = endX;
		this.endY = endY;
		this.endZ = endZ;
		this.repeatCount = repeat;
	}

	@Override
	public void update() {
		float dX = 0;
		float dY = 0;
		float dZ = 0;

		if ((axisMask & flagX) != 0) {
			dX = speedX * step;
		}
		if ((axisMask & flagY) != 0) {
			dY = speedY * step;
		}
		if ((axisMask & flagZ) != 0) {
			dZ = speedZ * step;
		}

		if (elapsed >= duration) {
			elapsed = duration;
			LogUtil.info(getClass().getSimpleName() + " : " + description.toString());
			if (repeatCount == -1) {
				// When looping, this frame's speed-based delta is replaced by the value that
				// undoes everything emitted so far.
				dX = -curX;
				dY = -curY;
				dZ = -curZ;
				curX = 0;
				curY = 0;
				curZ = 0;
				resetProgress();
			} else {
				// With target 90 and 87.5 emitted so far, the last frame emits 2.5.
				dX = endX - curX;
				dY = endY - curY;
				dZ = endZ - curZ;
				curX = endX;
				curY = endY;
				curZ = endZ;
				running = false;
			}
		} else {
			curX += dX;
			curY += dY;
			curZ += dZ;
		}
		
		output.rotX = dX;
		output.rotY = dY;
		output.rotZ = dZ;
	}

	@Override
	public void start(int normalX, int normalY, int durationX, int durationY,
			int step) {
		setup(endX, endY, endZ, repeatCount);
	}

	public void setup(int endX, int endY, int endZ, int step) {
		setDescription(tag + " " + baseDuration + " " + endX + " " + endY + " " + endZ + " " + step);
		duration = baseDuration / 2;
		this.endX = endX;
		this.endY = endY;
		this.endZ = endZ;
		this.repeatCount = step;

		// For endX 90 and baseDuration 60, duration is 30 and speedX is 3, so a step of 4 turns 12
		// degrees. axisMask only gains bits, so an axis set by an earlier setup stays active; with
		// duration 0 the speed keeps its previous value.
		if (endX != 0) {
			axisMask = axisMask | flagX;
			if (duration > 0) {
				speedX = (float)endX / duration;
			}
		}
		if (endY != 0) {
			axisMask = axisMask | flagY;
			if (duration > 0) {
				speedY = (float)endY / duration;
			}
		}
		if (endZ != 0) {
			axisMask = axisMask | flagZ;
			if (duration > 0) {
				speedZ = (float)endZ / duration;
			}
		}
	}

	@Override
	public void reset() {
		// The update below reaches the end branch, so a one-shot motion snaps to the target and a
		// looping one, now cleared, stops there.
		elapsed = duration;
		repeatCount = 0;
		update();
	}
}
