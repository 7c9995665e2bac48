/*
 * Each test plays a short track and then waits on it, followed by a later op that opens a known
 * file. When that file opens, the track must already have ended, which shows the wait held the
 * story for the whole track. The first test covers the voice and the BGM in turn; the second
 * covers an SE channel.
 */
package jp.co.sellenix.grisaia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.sound.player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** WAITPCM and WAITBGM hold the story while the voice, an SE channel or the BGM plays. */
@RunWith(RobolectricTestRunner.class)
public class SoundWaitJobTest extends SoundScriptJob {
	@Test
	public void waitPcmAndWaitBgmHoldTheStoryUntilTheTrackEnds() throws Exception {
		host = new GameHost(tmp.getRoot());
		longOgg("pcm/voice.ogg", 8);
		longOgg("bgm/BGM01.ogg", 8);
		// PCMPLAY voice, WAITPCM, BGMPLAY, WAITBGM, then a sound effect
		op(0x38, 0, "pcm/voice.ogg", -1).op(0x3B, 0, 0).op(0x30, "bgm/BGM01.ogg", -1, 100).op(0x0B, 0);
		op(0x38, 1, "pcm/se.ogg", -1).page(1, "after the waits");
		start();
		player bgm = EngineCore.soundManager.bgmPlayer, voice = EngineCore.soundManager.voicePlayer;
		// Confirms the voice really started, so its later silence comes from the track ending and
		// not from it never playing.
		assertTrue("the voice plays", host.settle(() -> voice.isPlaying(), 8000));
		// BGMPLAY comes after WAITPCM, so the BGM file being opened marks the moment WAITPCM let
		// the story go on.
		assertTrue(host.opened("bgm/BGM01.ogg", 20000));
		assertFalse("WAITPCM went on only once the voice had ended", voice.isPlaying());
		assertTrue("the BGM plays", host.settle(() -> EngineCore.soundManager.isBgmLoaded("bgm/BGM01.ogg")
				&& bgm.isPlaying(), 5000));
		// The SE's PCMPLAY follows WAITBGM, so the SE opening marks the end of that wait.
		assertTrue(host.opened("pcm/se.ogg", 20000));
		assertFalse("WAITBGM went on only once the BGM had ended", bgm.isPlaying());
	}

	@Test
	public void waitPcmOnAnSeChannelHoldsTheStoryUntilThatSeEnds() throws Exception {
		host = new GameHost(tmp.getRoot());
		longOgg("pcm/long.ogg", 8);
		// PCMPLAY on SE channel 1, WAITPCM 1, then the voice
		op(0x38, 1, "pcm/long.ogg", -1).op(0x3B, 1, 0).op(0x38, 0, "pcm/se.ogg", -1).page(1, "after the wait");
		start();
		// Script channel 1 is read back as sePlayers[0], while channel 0 in the first test plays
		// on voicePlayer.
		player se = EngineCore.soundManager.sePlayers[0];
		assertTrue("the SE plays", host.settle(() -> se.isPlaying(), 8000));
		assertTrue(host.opened("pcm/se.ogg", 20000));
		assertFalse("WAITPCM went on only once the SE had ended", se.isPlaying());
	}
}
