/*
 * A pattern is a step count plus an array of timed steps that update scans.
 */
package jp.co.sellenix.androidlib.vibration;

public class VibrationPattern {
	int stepCount;
	VibrationStep[] steps;
	public VibrationPattern(int stepCount, VibrationStep[] steps) {
		this.stepCount = stepCount;
		this.steps = steps;
	}

}
