package jp.co.sellenix.grisaia;

import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import jp.co.sellenix.androidlib.sound.player;

import org.robolectric.util.ReflectionHelpers;

/**
 * What the sound command tests share: a script of the test's own, started from the title's START,
 * long tracks, and the host's AudioTrack of a player. One game a process, so one test a class.
 */
abstract class SoundScriptJob extends GameJob {
	private final GameScript script = new GameScript();

	/** A command of the test's script (GameScript.op). */
	SoundScriptJob op(int opcode, Object... args) {
		script.op(opcode, args);
		return this;
	}

	/** A page that waits for a tap (GameScript.page). */
	SoundScriptJob page(int id, String text) {
		script.page(id, text);
		return this;
	}

	/** Starts the story (title, START) on the script built, ending it with FARRETURN. */
	void start() throws Exception {
		script.op(0x0A).write(host.files, "scr/op.psb");
		host.files.ogg("pcm/se.ogg");
		host.toTitle();
		host.tapTitleItem(0, 0);
		assertTrue(host.opened("scr/op.psb", 8000));
	}

	/** A track of n links of the platform tests' 0.25 s tone, each with its own serial (page CRCs made anew). */
	void longOgg(String path, int links) throws IOException {
		ByteArrayOutputStream tone = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
		try (InputStream in = GameFiles.class.getResourceAsStream("/jp/co/sellenix/androidlib/sound/tone.ogg")) {
			for (int c; (c = in.read()) >= 0;) {
				tone.write(c);
			}
		}
		for (int k = 1; k <= links; k++) {
			byte[] link = tone.toByteArray();
			ByteBuffer le = ByteBuffer.wrap(link).order(ByteOrder.LITTLE_ENDIAN);
			for (int at = 0, size; at < link.length; at += size) {
				size = 27 + (link[at + 26] & 0xFF);
				for (int i = 0; i < (link[at + 26] & 0xFF); i++) {
					size += link[at + 27 + i] & 0xFF;
				}
				le.putInt(at + 14, k).putInt(at + 22, 0);
				int crc = 0;
				for (int i = at; i < at + size; i++) {
					crc ^= (link[i] & 0xFF) << 24;
					for (int bit = 0; bit < 8; bit++) {
						crc = crc < 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
					}
				}
				le.putInt(at + 22, crc);
			}
			out.write(link);
		}
		host.files.write(path, out.toByteArray());
	}

	/** Taps the page on until the game reads path (a command after the page). */
	void tapUntilOpened(String path) {
		for (int i = 0; i < 6 && !host.opened(path, 500); i++) {
			host.tap(400, 240);
		}
		assertTrue(path + " read", host.opened(path, 100));
	}

	static AudioTrack track(player p) {
		return ReflectionHelpers.getField(p, "track");
	}

	static float gain(player p) {
		return ReflectionHelpers.<Float>getField(track(p), "mLeftVolume");
	}
}
