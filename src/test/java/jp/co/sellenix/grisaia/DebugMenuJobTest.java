package jp.co.sellenix.grisaia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.view.KeyEvent;

import jp.co.sellenix.androidlib.EngineCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A debuggable build starts in the debug menu; its CG mode and event test open and return. */
@RunWith(RobolectricTestRunner.class)
public class DebugMenuJobTest extends GameJob {
	@Test
	public void debugMenusOpenTheirScreens() throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(pkg).applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		host = new GameHost(tmp.getRoot());
		assertTrue(EngineCore.debugMode);
		host.startController();
		assertTrue("the debug menu comes first", host.settle(() -> host.running("SceneMenu"), 8000));
		host.waitFrames(10);
		// rows are 50 apart from y 30: CG mode is the second
		host.tap(130, 100);
		assertTrue(host.settle(() -> host.running("CgSelectScreen"), 8000));
		host.waitFrames(90);
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(host.settle(() -> !host.running("CgSelectScreen"), 10000));
		host.waitFrames(10);
		// the event test, then its second event
		host.tap(130, 250);
		assertTrue(host.settle(() -> host.running("EventSelectTask"), 8000));
		host.waitFrames(10);
		host.tap(130, 150);
		assertTrue("the event runs", host.settle(() -> host.running("EventUpdater"), 8000));
		// past the eyecatch's fade-in, which the test runs with no slot data
		host.waitFrames(90);
		// the bar at the bottom stops it
		host.tap(400, 460);
		assertTrue(host.settle(() -> !host.running("EventUpdater"), 10000));
		assertTrue(host.running("EventSelectTask"));
	}
}
