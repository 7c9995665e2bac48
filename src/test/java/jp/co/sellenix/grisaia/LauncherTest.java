/*
 * Checks that the manifest's launch intent resolves to GrisaiaActivity and that, once the licence
 * check refuses, the positive button of its refusal dialog finishes the activity. The test sets a
 * package signature, launches from that intent and polls the main looper until the dialog shows
 * the refusal text.
 */
package jp.co.sellenix.grisaia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The manifest's launcher starts, the licence stand-in refuses, the refusal's OK finishes it. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	@Test
	public void launcherShowsTheLicenceRefusalAndOkFinishes() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(new byte[] { 0x30, 0x01, 0x02 }) };
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(GrisaiaActivity.class.getName(), launch.getComponent().getClassName());
		GrisaiaActivity activity = Robolectric.buildActivity(GrisaiaActivity.class, launch).setup().get();
		String refusal = app.getString(0x7f040002);
		AlertDialog dialog = null;
		// The dialog does not come within setup(), so each round sleeps 10 ms and runs the main
		// looper's queued work; 1000 rounds give about 10 s before dialog stays null and the
		// assert fails.
		for (int i = 0; i < 1000 && dialog == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			// contentEquals compares the String with the message's CharSequence, which need not be
			// a String.
			if (latest != null && latest.isShowing() && refusal.contentEquals(shadowOf(latest).getMessage())) {
				dialog = latest;
			}
		}
		assertNotNull("the refusal dialog shows", dialog);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs any work the click posted before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
