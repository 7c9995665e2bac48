package jp.co.sellenix.grisaia.billing;

class FadeMotion extends Motion {

	float value;
	float rate;
	int from;
	int to;

	public FadeMotion(int tag, int duration, int from, int to, int repeat) {
		super(tag, duration);
		this.from = from;
		this.to = to;
		this.repeatCount = repeat;
	}

	@Override
	public void update() {
		// value grows by rate per unit of step. 0 to 255 over a halved duration of 10 gives 25.5
		// per unit.
		value += rate * step;
		if (elapsed >= duration) {
			// Snaps to the end value; when looping it jumps straight back to from.
			value = to;
			if (repeatCount == -1) {
				value = from;
				resetProgress();
			} else {
				running = false;
			}
		}
		output.alpha = value;
	}

	@Override
	public void start(int normalX, int normalY, int x, int y, int repeat) {
		// The arguments are ignored; the stored from, to and repeatCount are reused, and duration
		// is set to half the original duration on each call.
		setup(from, to, repeatCount);
	}

	@Override
	public void reset() {
		elapsed = duration;
		repeatCount = 0;
		update();
	}
	
	public void setup(int from, int to, int step) {
		setDescription(tag + " " + baseDuration + " " + from + " " + to + " " + step);
		this.duration = baseDuration / 2;
		this.from = from;
		this.to = to;
		this.repeatCount = step;
		rate = (float) (to - from) / (float) this.duration;
		value = (float) this.from;
	}
}
