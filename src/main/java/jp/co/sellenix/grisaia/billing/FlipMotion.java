/*
 * Produces a Z rotation that swings as a triangle wave between +maxZ and -maxZ, written to
 * output.rotZ as per-frame deltas. start runs setup, which derives zStep, the degrees per time
 * unit, from maxZ, the halved repeat count and the halved duration. update maps elapsed to one of
 * four quarters of the wave and emits the change since previousZ.
 */
package jp.co.sellenix.grisaia.billing;

import jp.co.sellenix.androidlib.util.LogUtil;

class FlipMotion extends Motion {
	
	int maxZ;
	float currentZ;
	float previousZ;
	float zStep;
	float zStart;
	float angleStep;
	float zOffset;
	int segmentCount;
	int repeatCount2;
	int startAngle;
	int endAngle;
	int lowestZ = 0;

	public FlipMotion(int tag, int duration, int repeatCount, int startAngle, int endAngle, int maxZ, int repeatCount2) {
		super(tag, duration);
		// The constructor's repeatCount argument goes into repeatCount2, and its repeatCount2
		// argument goes into the inherited repeatCount, which update checks for -1 looping.
		this.repeatCount2 = repeatCount;
		this.startAngle = startAngle;
		this.endAngle = endAngle;
		this.maxZ = maxZ;
		this.repeatCount = repeatCount2;
	}
	
	private void setup(int repeatCount, int startAngle, int endAngle, int maxZ, int segmentCount, int repeatCount2) {		
		setDescription(tag + " " + baseDuration + " " + repeatCount + " " + startAngle + " " + endAngle + " " + maxZ + " " + segmentCount + " " + repeatCount2);
		duration = baseDuration / 2;
		currentZ = 0.0f;
		zOffset = 0.0f;
		zStep = 0.0f;
		this.segmentCount = segmentCount;
		this.repeatCount2 = repeatCount / 2;
		this.zStart = 0.0f;
		this.angleStep = 0.0f;
		previousZ = 0.0f;
		
		// This parameter receives the inherited repeatCount from start; a looping motion gets one
		// swing.
		if (repeatCount2 == -1) {
			this.repeatCount2 = 1;
		}
		// With maxZ 30, repeatCount2 2 and duration 60, zStep is 30*2*4/60 = 4. When zStep is
		// exactly 0 or 2 times maxZ modulo 4 (for example repeatCount2 1 and duration 2 give
		// 2*maxZ), zStep becomes maxZ and duration is halved to 1.
		zStep = (float)(this.maxZ * this.repeatCount2 * 4);
		zStep /= duration;
		float phase = (zStep / this.maxZ) % 4.0f;
		if (phase == 0.0f || phase == 2.0f) {
			zStep = this.maxZ;
			duration /= 2;
		}
		LogUtil.info("mz = " + zStep + ", repMax = " + this.repeatCount2 + ", maxZ = " + this.maxZ);
	}

	@Override
	public void update() {
		float step = zStep * elapsed;
		// Quarter 0 rises from 0 to maxZ, quarter 1 falls back to 0, quarter 2 falls to -maxZ and
		// quarter 3 rises to 0 again.
		int currentSegment = (int)(step / maxZ) % 4;
		float currentZ2 = step % maxZ;
		if (currentSegment == 1) {
			currentZ2 = maxZ - currentZ2;
		} else if (currentSegment == 2) {
			currentZ2 = 0.0f - currentZ2;
		} else if (currentSegment == 3) {
			currentZ2 = -maxZ + currentZ2;
		}
		if (elapsed >= duration) {
			elapsed = duration;
			// Emitting -previousZ cancels all rotation emitted so far, so the net Z rotation
			// returns to zero.
			output.rotZ = -previousZ;
			previousZ = 0;
			if (repeatCount == -1) {
				resetProgress();
			} else {
				running = false;
			}
		} else {
			float rot = currentZ2 - previousZ;
			output.rotZ = rot;
			previousZ += rot;
		}
	}

	@Override
	public void start(int normalX, int normalY, int durationX, int durationY,
			int totalSegments) {
		// Every start runs setup, which sets duration to half the original again.
		setup(repeatCount2, startAngle, endAngle, maxZ, totalSegments, repeatCount);
		return;
	}

	@Override
	public void reset() {
		// A running motion's update here takes the end branch: it undoes the accumulated rotation
		// and stops, because repeatCount is cleared.
		elapsed = duration;
		repeatCount = 0;
		if (running) {
			update();
		}
	}

}
