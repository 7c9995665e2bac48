/*
 * Sets script volumes on page 1 and changes the config's volumes after start. It then checks that
 * each player's gain is the config share times the script share, before and after page 2 lowers
 * the BGM to 20 %.
 */
package jp.co.sellenix.grisaia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SysSaveData;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.sound.player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** BGMPLAY's volume, BGMVOLUME and PCMVOLUME scale the tracks under the config's volumes. */
@RunWith(RobolectricTestRunner.class)
public class SoundVolumeJobTest extends SoundScriptJob {
	@Test
	public void scriptVolumesApplyUnderTheConfigVolumes() throws Exception {
		host = new GameHost(tmp.getRoot());
		longOgg("bgm/BGM01.ogg", 40);
		longOgg("pcm/voice.ogg", 40);
		// BGMPLAY at 50 %, the voice set to 30 % (PCMVOLUME), then BGMVOLUME 20 %
		op(0x30, "bgm/BGM01.ogg", -1, 50).op(0x38, 0, "pcm/voice.ogg", -1).op(0x3A, 0, 30, 0).page(1, "volumes");
		op(0x32, 20, 0).op(0x38, 1, "pcm/se.ogg", -1).page(2, "quieter");
		start();
		// the config's master, BGM and voice volumes
		SaveData config = SysSaveData.getInstance().footer;
		config.tintRed = 200;
		config.tintBlue = 128;
		config.shadowRed = 100;
		// The config fields were written after start, so the sound manager is told to pick them up
		// before the gains are read.
		EngineCore.soundManager.markVolumeDirty();
		player bgm = EngineCore.soundManager.bgmPlayer, voice = EngineCore.soundManager.voicePlayer;
		// The test expects tintRed as the master volume, tintBlue as the BGM volume and shadowRed
		// as the voice volume. Integer division truncates, so 128*200/255 gives 100 and bgmConfig
		// is 100/255f ≈ 0.392. For the voice, 200*100/255 gives 78 and voiceConfig ≈ 0.306.
		float bgmConfig = 128 * 200 / 255 / 255f, voiceConfig = 200 * 100 / 255 / 255f;
		assertTrue("both play", host.settle(() -> EngineCore.soundManager.isBgmLoaded("bgm/BGM01.ogg")
				&& bgm.isPlaying() && voice.isPlaying(), 10000));
		host.waitFrames(30);
		// 0.392 * 0.5 ≈ 0.196 for the BGM and 0.306 * 0.3 ≈ 0.092 for the voice; the 0.002
		// tolerance absorbs the truncation above.
		assertEquals(bgmConfig * 0.5f, gain(bgm), 0.002f);
		assertEquals(voiceConfig * 0.3f, gain(voice), 0.002f);
		tapUntilOpened("pcm/se.ogg");
		host.waitFrames(5);
		// After BGMVOLUME 20 the BGM gain should be about 0.392 * 0.2 ≈ 0.078, while the config
		// share stays the same.
		assertEquals(bgmConfig * 0.2f, gain(bgm), 0.002f);
	}
}
