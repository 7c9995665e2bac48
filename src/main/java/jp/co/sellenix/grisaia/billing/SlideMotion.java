/*
 * Moves linearly by the offset from a normal point to a target and emits per-frame deltas in
 * output.posX and posY. The constructor halves duration; start calls setup with the stored target
 * and the normal point given to start, which fixes deltaX and deltaY. update places the point at
 * the elapsed fraction of the offset and outputs the change since lastX and lastY.
 */
package jp.co.sellenix.grisaia.billing;

import jp.co.sellenix.androidlib.util.LogUtil;

class SlideMotion extends Motion {

	float lastY;
	float lastX;
	float currentX;
	float currentY;
	int anchorX;
	int deltaX;
	int deltaY;
	int targetX;
	int targetY;
	int style;

	public SlideMotion(int tag, int duration, int targetX, int targetY,
			int anchorX, int repeat, int style, int delay) {
		// Duration is halved only here, not in setup, so repeated starts do not halve it again.
		super(tag, duration / 2, delay);
		this.targetX = targetX;
		this.targetY = targetY;
		this.anchorX = anchorX;
		this.style = style;
		this.repeatCount = repeat;
	}

	@Override
	public void update() {
		if (elapsed >= duration) {
			elapsed = duration;
			// Emits whatever remains of the offset, so the frames add up to exactly deltaX and
			// deltaY.
			output.posX = deltaX - lastX;
			output.posY = deltaY - lastY;
			lastX = deltaX;
			lastY = deltaY;
			currentX = 0;
			currentY = 0;
			// lastX and lastY stay at the full offset, so after a loop the next frame's delta
			// moves the point back toward the start.
			if (repeatCount == -1) {
				resetProgress();
			} else {
				running = false;
			}
		} else {
			// With deltaX 100, duration 40 and elapsed 10, currentX is 25; if lastX was 20, the
			// frame emits 5.
			currentX = (float) deltaX * elapsed / duration;
			currentY = (float) deltaY * elapsed / duration;
			output.posX = currentX - lastX;
			output.posY = currentY - lastY;
			lastX = currentX;
			lastY = currentY;
		}
	}

	@Override
	public void start(int normalX, int normalY, int durationX, int durationY,
			int normal) {
		setup(targetX, targetY, normalX, normalY, 0, repeatCount, style);
	}

	public void setup(int targetX, int targetY, int normalX, int normalY,
			int atomX, int repeat, int style) {
		// Logs duration*2, which is the constructor's duration rounded down to even: 45 is halved
		// to 22 and logged as 44.
		String line = tag + " " + (duration * 2) + " " + targetX + " "
				+ targetY + " " + repeat + " " + style + " " + delay;
		LogUtil.debug("motion " + line);
		setDescription(line);
		this.targetX = targetX;
		this.targetY = targetY;
		deltaX = this.targetX - normalX;
		deltaY = this.targetY - normalY;
		this.style = style;
		this.repeatCount = repeat;
		lastX = 0;
		lastY = 0;
	}

	@Override
	public void reset() {
		elapsed = duration;
		repeatCount = 0;
		if (running) {
			update();
		}
	}
}
