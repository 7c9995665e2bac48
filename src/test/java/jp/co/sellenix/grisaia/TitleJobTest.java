package jp.co.sellenix.grisaia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jp.co.sellenix.advsys.AdvEngine;
import jp.co.sellenix.advsys.ui.AdvAction;
import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.androidlib.EngineCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Behind the licence check the logo shows, then the title; START runs the story script. */
@RunWith(RobolectricTestRunner.class)
public class TitleJobTest extends GameJob {
	@Test
	public void titleAfterLogoAndStartRunsScriptBackToTitle() throws Exception {
		host = new GameHost(tmp.getRoot());
		host.files.script("scr/op.psb", "test");
		host.toTitle();
		host.tapTitleItem(0, 0);
		assertTrue("START opens the script", host.opened("scr/op.psb", 8000));
		assertTrue(host.state(AdvAction.InADV, 5000));
		// the game's path variants and the player's name in messages
		assertArrayEquals(new String[] { "cg/2.pt2", "cg/complete.pt2" }, EngineCore.storage.convertNames("cg/2#complete.pt2"));
		AdvEngine.current.setLabel(204, "name");
		assertEquals("name: test", AdvEngine.convertText("$str4: test", false));
		assertEquals("$5 for name", AdvEngine.convertText("$5 for $str4", false));
		assertEquals("3042 あ", AdvEngine.convertText("3042 \\u3042", false));
		int titles = host.count("sys/title.pt2");
		// the page waits for a tap; its end returns to the title
		for (int i = 0; i < 60 && AdvActivity.getState() == AdvAction.InADV; i++) {
			host.tap(400, 240);
			host.waitFrames(10);
		}
		assertTrue("the script ends and the title comes back", host.settle(() -> host.count("sys/title.pt2") > titles, 10000));
		assertEquals(AdvAction.InTitle, AdvActivity.getState());
	}
}
