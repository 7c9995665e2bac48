/*
 * Shared vibration settings: a curve from level 0.3 at step 0 to 0 at step 5, held in a pattern
 * built with 2 and that curve.
 */
package jp.co.sellenix.advsys.effect;

import jp.co.sellenix.androidlib.vibration.VibrationBase;
import jp.co.sellenix.androidlib.vibration.VibrationPattern;
import jp.co.sellenix.androidlib.vibration.VibrationStep;

/**
 * Wave効果用パラメータ
 */
public class WaveParams extends VibrationBase {
	public static WaveParams INSTANCE = new WaveParams();
	
	public static VibrationStep[] curve = {
		new VibrationStep(0, 0.3f),
		new VibrationStep(5, 0)
	};
	
	public final VibrationPattern animator = new VibrationPattern(2, WaveParams.curve);
}
