package jp.co.sellenix.grisaia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SysSaveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A setting changed on the title's config screen is in advsys.dat once the app stops, and back on the next launch. */
@RunWith(RobolectricTestRunner.class)
public class SettingsKeptJobTest extends GameJob {
	@Test
	public void changedSettingSurvivesANewLaunch() throws Exception {
		host = GameHost.licensed();
		host.toTitleLicensed();
		SaveData footer = SysSaveData.getInstance().footer;
		int voice = footer.shadowRed + 4;
		host.tapTitleItem(0, 2);
		assertTrue(host.settle(() -> host.running("CgConfig"), 8000));
		host.waitFrames(90);
		// the volume page's box, then its first row: the slider panel; the first key focuses the
		// voice slider, each press of right raises it by 2
		host.tap(150, 200);
		host.waitFrames(30);
		host.tap(600, 60);
		host.waitFrames(30);
		for (int i = 0; i < 3; i++) {
			host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		assertEquals(voice, footer.shadowRed);
		// back closes the panel, back again the screen
		host.key(KeyEvent.KEYCODE_BACK);
		host.waitFrames(30);
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(host.settle(() -> !host.running("CgConfig"), 10000));

		// the app leaves at the title: what advsys.dat then holds is all a new process finds
		host.controller.pause().stop();
		footer.resetToDefaults();
		assertTrue(SysSaveData.getInstance().loadFromFile());
		assertEquals("kept in advsys.dat", voice, footer.shadowRed);

		host.stop();
		host = GameHost.licensed();
		host.toTitleLicensed();
		assertEquals("back after a new launch", voice, SysSaveData.getInstance().footer.shadowRed);
	}
}
