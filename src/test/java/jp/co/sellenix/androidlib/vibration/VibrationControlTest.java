package jp.co.sellenix.androidlib.vibration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

/** A pattern started on VibrationControl reaches the Vibrator frame by frame and its level-0 step stops it. */
@RunWith(RobolectricTestRunner.class)
public class VibrationControlTest {

	@Test
	public void patternReachesVibratorAndStops() {
		Context context = RuntimeEnvironment.getApplication();
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		ShadowVibrator shadow = shadowOf(vibrator);
		VibrationControl control = VibrationControl.getInstance();
		control.init(context);

		// Level 0.5 from frame 0, stop at half-frame time 10 (frame 5).
		control.start(new VibrationPattern(2, new VibrationStep[] {
				new VibrationStep(0, 0.5), new VibrationStep(10, 0) }));
		control.update();

		assertTrue(shadow.isVibrating());
		assertEquals(0, shadow.getRepeat());
		// Row 2 of the level table: 20 ms off, 40 ms on, repeated to cover the 166 ms step.
		assertArrayEquals(new long[] { 20, 40, 20, 40, 20, 40 }, Arrays.copyOf(shadow.getPattern(), 6));
		assertEquals(2, control.currentLevel);

		for (int frame = 1; frame <= 5; frame++) {
			control.update();
		}
		assertTrue(shadow.isCancelled());
		assertEquals(0, control.currentLevel);
	}
}
