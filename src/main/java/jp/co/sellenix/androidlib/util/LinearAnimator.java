/*
 * Moves an int toward a target by a fixed float step on each nextValue call, clamping at the
 * target and then marking itself finished. setup makes the step delta/duration, so duration counts
 * calls. start sets the flag that isFinished and isRunning check, but nextValue advances whether
 * started or not.
 */
package jp.co.sellenix.androidlib.util;

public class LinearAnimator {
	private int from = 0;
	private int to = 255;
	private int delta = 0;
	private int duration = 1000;
	private float step = 0;
	private float current = 0;
	
	private boolean finished = false;
	private boolean started = false;
	
	public void reset() {
		finish();
		finished = false;
		started = false;
	}
	
	public void setup(int from, int to, int duration) {
		this.from = from;
		this.to = to;
		if (from < to) {
			this.delta = to - from;
		}
		else {
			this.delta = from - to;
			this.delta *= -1;
		}
		// Example: 0 to 255 over 10 gives step 25.5, and the 10th call reaches 255 and finishes.
		step = (float)this.delta / duration;
		this.duration = duration;
		this.current = this.from;
		this.finished = false;
		this.started = false;
	}
	
	public void start() {
		current = from;
		finished = false;
		started = true;
	}
	
	public void finish() {
		// Only jumps the value to the target; finished stays false until the next nextValue clamps
		// it.
		if (started)
			current = to;
	}
	
	public boolean isFinished() {
		if (!started) {
			return false;
		}
		else {
			return finished;
		}
	}
	
	public boolean isRunning() {
		return (started && !finished);
	}
	
	public int nextValue() {
		if (!finished) {
			current += step;
			// The sign of delta picks the direction; delta 0 takes the else branch and finishes on
			// the first call.
			if (delta < 0) {
				if ((int)current <= to) {
					current = to;
					finished = true;
					return to;
				}
			}
			else
			{
				if ((int)current >= to) {
					current = to;
					finished = true;
					return to;
				}
			}
		}
		return (int)current;
	}
}
