/*
 * Builds a slide-out animation that moves a view up by its parent's full height with accelerating
 * speed and keeps it there afterwards; the no-argument form uses DURATION_MS, 250 ms unless
 * changed.
 */
package jp.co.sellenix.advsys.advconfig;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class Animations {
	public static int DURATION_MS = 250;

	public static Animation createAnimation() {
		return createAnimation(DURATION_MS);
	}

	public static Animation createAnimation(int duration) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f);
		animation.setDuration(duration);
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}
}
