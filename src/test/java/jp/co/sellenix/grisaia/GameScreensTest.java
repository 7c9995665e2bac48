package jp.co.sellenix.grisaia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import jp.co.sellenix.advsys.ui.AdvAction;
import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.androidlib.EngineCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's screens from the scene controller the launcher would start once its licence is
 * accepted (the licence itself stays refused), driven by taps and keys.
 */
@RunWith(RobolectricTestRunner.class)
public class GameScreensTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	GameHost host;

	/** Title menu item (page, slot) centres: TitleTask.itemPoints plus half the 186x46 hit box. */
	static final int[][][] ITEMS = {
		{ { 228, 412 }, { 404, 412 }, { 580, 412 } },
		{ { 160, 412 }, { 326, 412 }, { 482, 412 }, { 648, 412 } },
	};

	@Before
	public void setUp() throws Exception {
		host = new GameHost(tmp.getRoot());
		GameFiles f = host.files;
		f.ogg("bgm/bgm32.ogg", "bgm/BGM01.ogg");
		f.script("scr/op.psb", "test");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private boolean state(AdvAction action, long ms) {
		return host.settle(() -> AdvActivity.getState() == action, ms);
	}

	private void toTitle() {
		host.startController();
		assertTrue("the logo shows", host.opened("grp/logo.png", 5000));
		assertTrue("then the title " + host.opened, host.opened("sys/title.pt2", 20000));
		assertTrue(host.opened.indexOf("grp/logo.pt2") < host.opened.indexOf("sys/title.pt2"));
		assertTrue(state(AdvAction.InTitle, 5000));
		assertTrue("the title music starts", host.opened("bgm/bgm32.ogg", 5000));
		host.waitFrames(45);
	}

	/** J02, J30: logo, then title; START runs the script to its end and comes back to the title. */
	@Test
	public void titleAfterLogoAndStartRunsScriptBackToTitle() {
		toTitle();
		host.tap(ITEMS[0][0][0], ITEMS[0][0][1]);
		assertTrue("START opens the script", host.opened("scr/op.psb", 5000));
		assertTrue(state(AdvAction.InADV, 5000));
		int titles = count("sys/title.pt2");
		for (int i = 0; i < 20 && AdvActivity.getState() == AdvAction.InADV; i++) {
			host.tap(400, 240);
			host.waitFrames(10);
		}
		assertTrue("the script ends and the title comes back", host.settle(() -> count("sys/title.pt2") > titles, 10000));
		assertEquals(AdvAction.InTitle, AdvActivity.getState());
	}

	private int count(String path) {
		int n = 0;
		for (String p : host.opened) {
			if (p.equals(path)) {
				n++;
			}
		}
		return n;
	}
}
