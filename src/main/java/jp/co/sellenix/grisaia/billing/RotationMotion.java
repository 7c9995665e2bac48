/*
 * Moves a point around an ellipse from startAngle to endAngle and writes the frame-to-frame change
 * of its position to output.posX and posY, with Y negated. setup, which the constructor calls,
 * fixes the halved duration, the degrees per time unit and the starting point. start does nothing,
 * so the angles change only at construction or through another call to setup. update advances the
 * angle by angleStep times step and places the point at radius times cosine or sine, with both
 * values cut to whole 1/256 units.
 */
package jp.co.sellenix.grisaia.billing;

class RotationMotion extends Motion {

	int radiusX;
	int radiusY;
	int startAngle;
	int endAngle;
	double angleStep;
	double currentAngle;
	float initialX;
	float initialY;
	float x;
	float y;
	float lastX;
	float lastY;
	int originX;

	public RotationMotion(int tag, int duration, int startAngle, int endAngle,
			int radiusX, int radiusY, int originX, int repeat) {
		super(tag, duration);
		setup(startAngle, endAngle, radiusX, radiusY, originX, repeat);
	}

	@Override
	public void update() {
		if (elapsed >= duration) {
			elapsed = duration;
			currentAngle = endAngle;
			double cosCurrent = Math.cos(Math.toRadians(currentAngle));
			// cos 45° is about 0.7071, which truncates to 181, so radius 100 gives 100*181/256 =
			// 70.703125.
			long cosFixed = (long)(cosCurrent * 0x100);
			if (cosCurrent != 0 && radiusX != 0) {
				x = (float)(radiusX * cosFixed / 256.0);
			} else {
				x = 0;
			}
			double sinCurrent = Math.sin(Math.toRadians(currentAngle));
			long sinFixed = (long)(sinCurrent * 0x100);
			if (sinCurrent != 0 && radiusY != 0) {
				y = (float)(radiusY * sinFixed / 256.0);
			} else {
				y = 0;
			}
			output.posX = x - lastX;
			// posY reports the negated change in y.
			output.posY = -(y - lastY);
			lastX = x;
			lastY = y;
			if (repeatCount == -1) {
				resetProgress();
				// Angle and last position go back to the start, so the jump from the end point
				// back to the start point produces no output delta.
				currentAngle = startAngle;
				lastX = initialX;
				lastY = initialY;
			} else {
				running = false;
			}
		} else {
			currentAngle += angleStep * step;
			double cosCurrent = Math.cos(Math.toRadians(currentAngle));
			long cosFixed = (long)(cosCurrent * 0x100);
			if (cosCurrent != 0 && radiusX != 0) {
				x = (float)(radiusX * cosFixed / 256.0);
			} else {
				x = 0;
			}
			double sinCurrent = Math.sin(Math.toRadians(currentAngle));
			long sinFixed = (long)(sinCurrent * 0x100);
			if (sinCurrent != 0 && radiusY != 0) {
				y = (float)(radiusY * sinFixed / 256.0);
			} else {
				y = 0;
			}
			output.posX = x - lastX;
			output.posY = -(y - lastY);
			lastX = x;
			lastY = y;
		}
		
		
	}

	@Override
	public void start(int smallX, int smallY, int durationX, int durationY,
			int normal) {
		return;
	}

	public void setup(int startAngle, int endAngle, int radiusX, int radiusY,
			int originX, int repeat) {
		setDescription(tag + " " + baseDuration + " " + startAngle + " " + endAngle
				+ " " + radiusX + " " + radiusY + " " + originX + " " + repeat);
		duration = baseDuration / 2;
		this.startAngle = startAngle;
		this.endAngle = endAngle;
		this.radiusX = radiusX;
		this.radiusY = radiusY;
		this.originX = originX;
		x = 0;
		y = 0;
		initialX = 0.0f;
		initialY = 0.0f;
		currentAngle = startAngle;
		// Sweeping from 90 to 0 with baseDuration 60 gives duration 30 and angleStep -3 degrees
		// per unit. A baseDuration below 2 makes duration 0, and this double division then gives
		// an infinite or NaN step.
		angleStep = (double) (endAngle - startAngle) / duration;
		double cosTheta = Math.cos(Math.toRadians(currentAngle));
		if (cosTheta != 0 && radiusX != 0) {
			// The start point uses full-precision cosine and sine, while update uses the values
			// cut to 1/256, so the first delta includes that small difference.
			initialX = (float) (cosTheta * radiusX);
		} else {
			initialX = 0;
		}
		double sinTheta = Math.sin(Math.toRadians(currentAngle));
		if (sinTheta != 0 && radiusY != 0) {
			initialY = (float) (sinTheta * radiusY);
		} else {
			initialY = 0;
		}
		repeatCount = repeat;
		lastX = initialX;
		lastY = initialY;
	}

	@Override
	public void reset() {
		// Only a running motion is updated; forcing elapsed to duration makes that update jump to
		// endAngle, and repeatCount 0 makes it stop.
		elapsed = duration;
		repeatCount = 0;
		if (running) {
			update();
		}
	}

}
