package jp.co.sellenix.androidlib.vibration;

/**
 * Base of the tables that hold fixed vibration patterns (VibrationPattern) for VibrationControl.
 */
public abstract class VibrationBase {
}
