/*
 * Plays a long BGM and a long voice on page 1, then page 2 stops both without a fade and plays a
 * sound effect. The effect's file being opened shows that page 2's stop ops have run. After that,
 * each player and its AudioTrack must report stopped.
 */
package jp.co.sellenix.grisaia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.sound.player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** BGMSTOP and PCMSTOP (voice) without a fade stop their tracks at once. */
@RunWith(RobolectricTestRunner.class)
public class SoundStopJobTest extends SoundScriptJob {
	@Test
	public void stopWithoutFadeStopsBgmAndVoice() throws Exception {
		host = new GameHost(tmp.getRoot());
		longOgg("bgm/BGM01.ogg", 40);
		longOgg("pcm/voice.ogg", 40);
		// Page 1 plays the BGM at volume 100 and the voice on channel 0, which the test reads back
		// through voicePlayer.
		op(0x30, "bgm/BGM01.ogg", -1, 100).op(0x38, 0, "pcm/voice.ogg", -1).page(1, "playing");
		// BGMSTOP 0, PCMSTOP voice 0, then a sound effect that tells the test they ran
		op(0x31, 0).op(0x39, 0, 0).op(0x38, 1, "pcm/se.ogg", -1).page(2, "stopped");
		start();
		player bgm = EngineCore.soundManager.bgmPlayer, voice = EngineCore.soundManager.voicePlayer;
		assertTrue("both play", host.settle(() -> EngineCore.soundManager.isBgmLoaded("bgm/BGM01.ogg")
				&& bgm.isPlaying() && voice.isPlaying(), 10000));
		// Lets both tracks run for a while before the page advances, so the stop acts on tracks
		// already under way.
		host.waitFrames(30);
		tapUntilOpened("pcm/se.ogg");
		assertFalse("the BGM stopped", bgm.isPlaying());
		// Checks the platform track as well as the player's own flag, so a player that only clears
		// its flag without stopping the track fails here.
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, track(bgm).getPlayState());
		assertFalse("the voice stopped", voice.isPlaying());
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, track(voice).getPlayState());
	}
}
