/*
 * Pairs a time, halved into a frame by update, with a level that update scales to a pattern row.
 */
package jp.co.sellenix.androidlib.vibration;

public class VibrationStep {
	int time;
	double level;
	public VibrationStep(int time, double level) {
		this.time = time;
		this.level = level;
	}
}
