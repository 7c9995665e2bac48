/*
 * Computes values that ramp from startValue to endValue for count indexes, each index starting
 * step units later than the one before. advance moves a frame position, which is turned into
 * milliseconds at 30 frames a second, and the subclass's interpolate turns time inside the ramp
 * into a ratio. configure must set the range first. computeValue then gives startValue before an
 * index's delay, endValue after delay plus length, and a blend in between.
 */
package jp.co.sellenix.androidlib.util;

public abstract class SteppedRamp {

	int count;
	int startValue;
	int endValue;
	int length;
	int step;
	int position;
	float endPoint;
	
	public SteppedRamp(int countVal) {
		this.count = ((countVal <= 0) ? 1 : countVal);
		
		reset();
	}

	private float frameToMillis(int frames) {
		// Each frame is 1000/30 ms, so frame 3 is about 100 ms.
		return frames * (1000.0f / 30);
	}
	
	private float currentMillis() {
		float result = frameToMillis(this.position);
		
		return result;
	}
	
	private void reset() {
		this.position 		= 0;
		this.startValue 		= 0;
		this.step 				= 0;
		this.length 			= 0;
		this.endPoint 		= 0.0f;
		this.endValue 		= 0;
	}
	
	private boolean hasFrames() {
		return getCount() > 0;
	}
	
	abstract float interpolate(float elapsedTime, float frameLength);
	
	public int getCount() {
		return count;
	}
	
	public int valueAt(int index) {
		return computeValue(index);
	}
	
	public boolean start(int startValue, int endValue, int frameLength) {
		return configure(startValue, endValue, frameLength, 0);
	}
	
	public boolean configure(int startValue, int endValue, int frameLength, int step) {
		reset();
		this.position 	= 0;
		this.startValue		= startValue;
		this.endValue 	= endValue;
		this.length		= frameLength;
		this.step			= step;
		
		if (getCount() <= 1) {
			// endPoint is when the last index finishes: count 3, step 10 and length 100 give 120;
			// one index gives step plus length.
			this.endPoint		= this.length + this.step;
		}
		else {
			this.endPoint		= ((getCount() - 1) * this.step) + this.length;
		}

		return true;
	}
	
	public int computeValue(int frame) {
		int result = 0;
		final int count = getCount();
		// Out-of-range indexes read as startValue.
		if (frame < 0 || frame >= count)
		{
			result = this.startValue;
		}
		else if (hasFrames() == false) {
			result = 0;
		}
		else if (isDone()) {
			result = this.endValue;
		}
		else if (this.length <= 0) {
			result = this.endValue;
		}
		else {
			// Index i waits step*i; with a single index it waits step.
			int stepWaitFrames = this.step * frame;
			if (count <= 1) {
				stepWaitFrames = this.step;
			}
			final float waitTime = stepWaitFrames;
			final float elapsedTime = this.currentMillis();

			if (elapsedTime <= waitTime) {
				result = this.startValue;
			}
			else if (elapsedTime >= (this.length + waitTime)) {
				result = this.endValue;
			}
			else {
				final float elapsedInRamp = elapsedTime - waitTime;
				final float interpolatedRatio = this.interpolate(elapsedInRamp, this.length);
				// Example: start 0, end 255, length 150, no delay and position 3 (about 100 ms)
				// give ratio about 0.667 and a value near 170, truncated toward zero.
				result = (int)(interpolatedRatio * (this.endValue - this.startValue) + (float)this.startValue);
			}
		}
		return result;
	}
	
	public boolean advance() {
		// Position saturates at Integer.MAX_VALUE, the value stop sets, so isDone stays true after
		// stop.
		if (this.position < Integer.MAX_VALUE) {
			this.position++;
		}
		
		return true;
	}
	
	public void stop() {
		this.position = Integer.MAX_VALUE;
	}
	
	/** The value now, for index 0; valueAt(-1) gives startValue. */
	public int currentValue() {
		return computeValue(0);
	}
	
	public boolean isDone() {
		if (!hasFrames()) 
			return true;
		// Compares elapsed milliseconds with endPoint, so after stop() every in-range index reads
		// endValue.
		return currentMillis() >= endPoint;
	}
}
