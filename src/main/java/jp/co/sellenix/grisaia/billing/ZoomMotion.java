/*
 * Scales output.scaleX and scaleY linearly from startX/startY to endX/endY, with a separate step
 * count per axis that setup halves. The constructor runs setup directly and start does nothing, so
 * the motion is fully configured at construction and its duration stays 0. update computes each
 * axis from elapsed modulo that axis's step count. When elapsed reaches an axis's count, it snaps
 * that axis to its end value, or for a looping motion resets elapsed and writes the start value.
 */
package jp.co.sellenix.grisaia.billing;

import jp.co.sellenix.androidlib.util.LogUtil;

class ZoomMotion extends Motion {

	int startX;
	int startY;
	int stepsX;
	int stepsY;
	int stepsZ;
	int midX;
	int endX;
	int endY;
	int endZ;
	float deltaWidth = 0.0f;
	float deltaHeight = 0.0f;
	double scaleX;
	double scaleY;

	public ZoomMotion(int tag, int stepsX, int stepsY, int stepsZ,
			int startX, int startY, int midX, int endX, int endY, int endZ, int step) {
		super(tag, 0);
		setup(stepsX, stepsY, stepsZ, startX, startY, midX, endX, endY, endZ,
				step);
	}

	@Override
	public void update() {
		// A step-count argument below 2 halves to 0 and makes the modulo throw
		// ArithmeticException.
		int stepX = elapsed % stepsX;
		int stepY = elapsed % stepsY;
		// This is an offset from startX: start 100, end 200, stepsX 20 give 10 per
		// unit, so 130 at elapsed 3.
		float scaleXinst = (float)(startX + scaleX * stepX);
		float scaleYinst = (float)(startY + scaleY * stepY);
		LogUtil.info(getClass().getSimpleName() + " scale =" + scaleXinst);
		output.scaleX = scaleXinst;
        output.scaleY = scaleYinst;
		
		
		// Both axes share one elapsed, so looping one axis also moves the other's
		// progress.
		if (elapsed >= stepsX) {
			// Clamps elapsed to the longer axis count: with counts 10 and 20, elapsed 15 stays 15
			// and elapsed 25 becomes 20.
			elapsed = Math.min(elapsed, Math.max(stepsX, stepsY));
			output.scaleX = endX + 0.0f;
			LogUtil.info(getClass().getSimpleName() + " : " + description.toString());
			if (repeatCount == -1) {
				resetProgress();
				output.scaleX = startX + 0.0f;
			}
		}
		// After a looping X reset, elapsed is 0 here, so Y is not snapped to its end on this
		// frame.
		if (elapsed >= stepsY) {
			elapsed = Math.min(elapsed, Math.max(stepsX, stepsY));
			output.scaleY = endY + 0.0f;
			LogUtil.info(getClass().getSimpleName() + " : " + description.toString());
			if (repeatCount == -1) {
				resetProgress();
				output.scaleY = startY + 0.0f;
			}
		}

	}

	@Override
	public void start(int normalX, int normalY, int durationX, int durationY,
			int step) {
	}

	private void setup(int stepsX, int stepsY, int stepsZ, int startX,
			int startY, int midX, int endX, int endY, int endZ, int repeatCount) {
		// The description records the arguments before they are halved.
		setDescription(tag + " " + stepsX + " " + stepsY + " " + stepsZ + " " + startX + " " + startY + " " + midX + " " + endX + " " + endY + " " + endZ + " " + repeatCount);
		this.stepsX = stepsX / 2;
		this.stepsY = stepsY / 2;
		this.stepsZ = stepsZ / 2;
		this.startX = startX;
		this.startY = startY;
		this.midX = midX;
		this.endX = endX;
		this.endY = endY;
		this.endZ = endZ;
		this.repeatCount = repeatCount;
		deltaWidth = this.endX - this.startX;
		deltaHeight = this.endY - this.startY;
		scaleX = (double)deltaWidth / (double)this.stepsX;
		scaleY = (double)deltaHeight / (double)this.stepsY;
	}

	@Override
	public void reset() {
		// duration is 0 here, so elapsed becomes 0 and the update below writes the start values.
		elapsed = duration;
		repeatCount = 0;
		update();
	}
}
