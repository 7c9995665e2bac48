/*
 * A SteppedRamp with linear interpolation and at least 1024 indexes, set up to ramp from 0 to 255.
 */
package jp.co.sellenix.androidlib.util;

public class FadeRamp extends SteppedRamp {
	public FadeRamp() {
		this(1024);
	}
	
	public FadeRamp(int frameCount) {
		super((frameCount < 1024) ? 1024 : frameCount);
	}
	
	@Override
	float interpolate(float elapsedTime, float frameLength) {
		return elapsedTime / frameLength;
	}
	
	public boolean setupFade(int durationFrames) {
		// Ramp length is five times durationFrames, which is also the delay between indexes; 30
		// gives length 150.
		final int frameLength = (durationFrames * 100) / 20;
		return configure(0, 255, frameLength, durationFrames);
	}
}
