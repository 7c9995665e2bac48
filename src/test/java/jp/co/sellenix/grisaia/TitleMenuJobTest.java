package jp.co.sellenix.grisaia;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import jp.co.sellenix.advsys.ui.AdvAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** CONFIG, CG, SCENE, BGM and MOVIE each open their screen, and Back returns to the title. */
@RunWith(RobolectricTestRunner.class)
public class TitleMenuJobTest extends GameJob {
	private void openAndBack(int page, int slot, String screen, String action) {
		host.tap(GameHost.TITLE_ITEMS[page][slot][0], GameHost.TITLE_ITEMS[page][slot][1]);
		assertTrue(action + " opens " + screen, host.settle(() -> host.running(screen), 8000));
		// Back counts once the screen has faded in
		host.waitFrames(90);
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(screen + " closes", host.settle(() -> !host.running(screen), 10000));
		assertTrue("back at the title", host.state(AdvAction.InTitle, 5000));
		host.waitFrames(45);
	}

	@Test
	public void titleEntriesOpenTheirScreens() throws Exception {
		host = new GameHost(tmp.getRoot());
		host.toTitle();
		openAndBack(0, 2, "CgConfig", "CONFIG");
		// the arrow at the right edge turns to the second page
		host.tap(772, 412);
		host.waitFrames(30);
		openAndBack(1, 0, "CgSelectScreen", "CG");
		openAndBack(1, 1, "ReplaySelect", "SCENE");
		openAndBack(1, 2, "TitleMenu", "BGM");
		openAndBack(1, 3, "ReplayScene", "MOVIE");
	}
}
