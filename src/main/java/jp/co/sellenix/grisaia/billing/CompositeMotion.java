/*
 * Combines two RotationMotion children into one motion: posX comes from the horizontal child and
 * posY from the vertical one. start calls setup, which rebuilds both children from mode and from
 * the distance between the stored origin and the normal point. update feeds this motion's step
 * into each child, updates both, and then checks this motion's own elapsed against duration. setup
 * must run before update, because the children start null and only modes 1, 2 and 3 create them.
 */
package jp.co.sellenix.grisaia.billing;

import jp.co.sellenix.androidlib.util.LogUtil;

class CompositeMotion extends Motion {

	RotationMotion horizontal;
	RotationMotion vertical;

	int mode = 0;
	int originX = 0;
	int originY = 0;
	int originZ = 0;

	public CompositeMotion(int tag, int duration, int originX, int originY,
			int originZ, int repeat, int mode, int delay) {
		super(tag, duration, delay);
		this.originX = originX;
		this.originY = originY;
		this.originZ = originZ;
		this.mode = mode;
		this.repeatCount = repeat;
	}

	@Override
	public void update() {
		// The children are built with delay 0, so advanceDelay turns this step directly into their
		// step and adds it to their elapsed; a zero step leaves them where they are.
		horizontal.advanceDelay(step);
		vertical.advanceDelay(step);
		
		horizontal.update();
		vertical.update();

		// duration is baseDuration / 2 after setup, the same duration the children get, so this
		// check and the children's own end checks line up.
		if (elapsed >= duration) {
			elapsed = duration;
			LogUtil.info(getClass().getSimpleName() + " : " + description.toString());
			if (repeatCount == -1) {
				resetProgress();
			} else {
				running = false;
			}
		}
		output.posX = horizontal.getOutput().posX;
		output.posY = vertical.getOutput().posY;
	}

	@Override
	public void start(int normalX, int normalY, int normalZ, int durationY,
			int step) {
		setup(originX, originY, normalX, normalY, repeatCount, mode);
	}

	public void setup(int originX, int originY, int normalX, int normalY,
			int step, int mode) {
		setDescription(tag + " " + baseDuration + " " + originX + " " + originY
				+ " " + repeatCount + " " + this.mode);
		// Each setup halves delay again; duration is half the original on every setup.
		delay = delay / 2;
		if (horizontal != null) {
			horizontal = null;
		}
		if (vertical != null) {
			vertical = null;
		}
		// Mode 1 sweeps horizontal from 90 to 0 degrees with radius originX - normalX, and
		// vertical from 180 to 270 with radius originY - normalY.
		if (this.mode == 1) {
			horizontal = new RotationMotion(tag, baseDuration, 90, 0, originX
					- normalX, 0, 0, repeatCount);
			vertical = new RotationMotion(tag, baseDuration, 180, 270, 0, originY
					- normalY, 0, repeatCount);
		}
		if (this.mode == 2) {
			horizontal = new RotationMotion(tag, baseDuration, 180, 90, originX
					- normalX, 0, 0, repeatCount);
			vertical = new RotationMotion(tag, baseDuration, 90, 180, 0, originY
					- normalY, 0, repeatCount);
		}
		// Mode 3 halves both radii: originX 100 and normalX 40 give a horizontal radius of 30.
		if (this.mode == 3) {
			int radiusX = originX - normalX;
			int radiusY = originY - normalY;
			horizontal = new RotationMotion(tag, baseDuration, 180, 0,
					radiusX / 2, 0, 0, repeatCount);
			vertical = new RotationMotion(tag, baseDuration, 90, 270, 0,
					radiusY / 2, 0, repeatCount);
		}
		duration = baseDuration / 2;
	}

	@Override
	public void reset() {
		elapsed = duration;
		// Setting step to duration makes the update below advance each child by a full duration,
		// so they reach their end angle; repeatCount 0 stops this motion instead of looping it.
		step = duration;
		repeatCount = 0;
		if (running) {
			update();
		}
	}

}
