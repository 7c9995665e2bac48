package jp.co.sellenix.grisaia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.grisaia.data.FileList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The music room plays the track that is tapped, among those heard before. */
@RunWith(RobolectricTestRunner.class)
public class MusicRoomJobTest extends GameJob {
	@Test
	public void tappedTrackPlays() throws Exception {
		host = new GameHost(tmp.getRoot());
		host.files.ogg("bgm/BGM01.ogg", "bgm/BGM02.ogg");
		FileList.instance.load();
		FileList.instance.setFlag("bgm/BGM01.ogg");
		host.toTitle();
		host.tapTitleItem(1, 2);
		assertTrue(host.settle(() -> host.running("TitleMenu"), 8000));
		host.waitFrames(90);
		// the second track was never heard: its slot stays shut
		host.tap(200, 156);
		host.waitFrames(30);
		assertFalse(host.opened("bgm/BGM02.ogg", 100));
		host.tap(200, 96);
		assertTrue("the tapped track is read", host.opened("bgm/BGM01.ogg", 5000));
		assertTrue("and plays", host.settle(() -> EngineCore.soundManager.isBgmLoaded("bgm/BGM01.ogg")
				&& EngineCore.soundManager.canPlayBgm(), 5000));
	}
}
