/*
 * Base state for timed animations that write into a BillingScreen output. Subclasses configure
 * duration in start or setup, then compute output in update from elapsed and step. advanceDelay is
 * the shared way a frame's time is fed in, and it spends any delay first. A repeatCount of -1
 * marks a looping motion, which the subclasses' update methods handle with resetProgress.
 */
package jp.co.sellenix.grisaia.billing;

abstract class Motion {

	protected BillingScreen output;
	protected String description;
	protected int index;
	protected int tag;
	protected int duration;
	/** The duration given at init; a restart's setup halves this one, not the last duration. */
	protected int baseDuration;
	protected int elapsed;
	protected int step;
	protected int delay;
	protected boolean running;
	protected boolean paused;
	protected int repeatCount;

	public Motion(int index, int duration) {
		init(index, duration, 0);
	}
	
	public Motion(int index, int duration, int delay) {
		init(index, duration, delay);
	}

	public abstract void update();
	
	public void setIndex(int index) {
		this.index = index;
	}

	public void init(int index, int duration, int delay) {
		// The first argument is stored as tag, not index; index starts at 0 and changes only
		// through setIndex.
		this.index = 0;
		this.tag = index;
		this.duration = duration;
		this.baseDuration = duration;
		this.elapsed = 0;
		this.step = 0;
		this.delay = delay;
		this.running = false;
		this.paused = false;
		this.repeatCount = 0;
		if (output != null) {
			output = null;
		}
		// Each init creates a new BillingScreen, so an output reference taken earlier through
		// getOutput stops receiving updates.
		output = new BillingScreen();
	}

	public abstract void start(int normalX, int normalY, int durationX,
			int durationY, int step);
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public abstract void reset();
	
	// consumes the delay first; the time past it becomes this frame's step
	public final void advanceDelay(int delta) {
		// With delay 5 and delta 8, delay drops to -3, so step is 3 and elapsed grows by 3. Once
		// delay is 0, step equals delta; a delta of 0 leaves step at 0.
		delay -= delta;
		if (delay < 0) {
			step = delay * -1;
			delay = 0;
			elapsed += step;
		} else {
			// still waiting
			step = 0;
		}
	}

	public void activate() {
		running = true;
	}
	
	/**
	 * Leaves running, delay and repeatCount alone, so a looping motion keeps running from zero.
	 */
	public final void resetProgress() {
		elapsed = 0;
		step = 0;
	}

	public String getDescription() {
		return description;
	}

	public final boolean isRunning() {
		return running;
	}

	public final BillingScreen getOutput() {
		return output;
	}
}
