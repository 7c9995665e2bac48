package jp.co.sellenix.androidlib.sound;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * An Ogg Vorbis file plays through AudioManager and sound.player (the native decoder of libprot)
 * into the host's AudioTrack. tone.ogg beside this test: 0.25 s of 440 Hz left and 660 Hz right,
 * 11025 Hz stereo, 2756 frames, made with Debian's vorbis-tools as
 * {@code oggenc -Q -r -B 16 -C 2 -R 11025 -q -1 --serial 1 -o tone.ogg tone.raw}.
 */
@RunWith(RobolectricTestRunner.class)
public class OggPlaybackTest {
	private static final int FRAMES = 2756;
	private final ByteArrayOutputStream played = new ByteArrayOutputStream();
	private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
		synchronized (played) {
			played.write(data, 0, data.length);
		}
	};
	private final AudioManager audio = new AudioManager();

	private int playedBytes() {
		synchronized (played) {
			return played.size();
		}
	}

	private File oggFile() throws Exception {
		File file = File.createTempFile("tone", ".ogg");
		file.deleteOnExit();
		try (InputStream in = getClass().getResourceAsStream("tone.ogg")) {
			Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		return file;
	}

	@After
	public void tearDown() {
		audio.release();
		ShadowAudioTrack.removeAudioDataListener(listener);
	}

	@Test
	public void bgmPlaysToItsEndAndALoopedTrackWrapsToItsLoopStart() throws Exception {
		ShadowAudioTrack.addAudioDataListener(listener);
		assertTrue(audio.initialize(null));
		String path = oggFile().getPath();

		assertTrue(audio.playBgm(path));
		player bgm = audio.bgmPlayer;
		assertEquals(11025, bgm.track.getSampleRate());
		assertEquals(2, bgm.track.getChannelCount());
		for (int i = 0; i < 500 && (bgm.state != 0 || playedBytes() == 0); i++) {
			Thread.sleep(10);
		}
		assertEquals("the stream ends", 0, bgm.state);
		assertEquals(FRAMES * 4, playedBytes());
		byte[] once;
		synchronized (played) {
			once = played.toByteArray();
			played.reset();
		}

		// AudioManager takes loop points from cacheIndex, which nothing fills, so it always plays
		// (0, 0); the player's loop is reached with the range given here, on the loaded BGM.
		BufferChunk chunk = audio.buffers[0];
		assertTrue(bgm.playRange(chunk.buffer, (int) new File(path).length(), chunk.offset, 1000, 2000, 0));
		for (int i = 0; i < 500 && playedBytes() < 3000 * 4; i++) {
			Thread.sleep(10);
		}
		bgm.stopPlayback();
		byte[] looped;
		synchronized (played) {
			looped = played.toByteArray();
		}
		assertTrue(looped.length >= 3000 * 4);
		assertTrue("wrapped", bgm.streamInfo[4] >= 1);
		assertArrayEquals(Arrays.copyOf(once, 2000 * 4), Arrays.copyOf(looped, 2000 * 4));
		assertArrayEquals(Arrays.copyOfRange(once, 1000 * 4, 2000 * 4), Arrays.copyOfRange(looped, 2000 * 4, 3000 * 4));
	}
}
