package jp.co.sellenix.grisaia;

import static org.junit.Assert.assertTrue;

import jp.co.sellenix.advsys.save.SysSaveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Scene replay: a character, its page of scenes, the replay script runs, back to the list. */
@RunWith(RobolectricTestRunner.class)
public class SceneReplayJobTest extends GameJob {
	@Test
	public void replayedSceneRunsAndReturnsToList() throws Exception {
		host = new GameHost(tmp.getRoot());
		host.files.script("scr/scene_replay_yumiko.psb", "the replayed scene");
		// the first character's story has reached its first scene
		SysSaveData.getInstance().slots[711] = 1;
		host.toTitle();
		host.tapTitleItem(1, 1);
		assertTrue(host.settle(() -> host.running("ReplaySelect"), 8000));
		host.waitFrames(90);
		// the first character's cell, then its first scene label
		host.tap(140, 166);
		assertTrue("the character's scene page", host.opened("syscg/SCN_PT0.png", 8000));
		host.waitFrames(60);
		host.tap(235, 96);
		assertTrue("the replay script runs", host.opened("scr/scene_replay_yumiko.psb", 8000));
		assertTrue(host.settle(() -> !host.running("ReplaySelect"), 5000));
		for (int i = 0; i < 60 && !host.running("ReplaySelect"); i++) {
			host.tap(400, 240);
			host.waitFrames(10);
		}
		assertTrue("the list comes back", host.settle(() -> host.running("ReplaySelect"), 10000));
	}
}
