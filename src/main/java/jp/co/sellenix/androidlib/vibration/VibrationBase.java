package jp.co.sellenix.androidlib.vibration;

/**
 * Base of the classes that hold vibration patterns (VibrationPattern presets) for
 * VibrationControl.start.
 */
public class VibrationBase {
	/** The preset for id; none here. */
	public VibrationPattern findPreset(int id, int key) {
		return null;
	}
}
