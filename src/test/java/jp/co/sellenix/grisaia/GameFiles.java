package jp.co.sellenix.grisaia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * The game's data files, made at test time under the storage root: plain .pt2 images (one tile,
 * LZSS literals), short Ogg (oggenc from a generated tone) and small scripts.
 */
final class GameFiles {
	private final File dir;

	GameFiles(File dir) {
		this.dir = dir;
	}

	boolean has(String path) {
		return new File(dir, path).exists();
	}

	private File file(String path) {
		File f = new File(dir, path);
		f.getParentFile().mkdirs();
		return f;
	}

	/**
	 * Images the game names .png: outside debug mode Texture reads the .pt2 of the same name, so
	 * the .pt2 is what is made.
	 */
	void image(String... paths) throws IOException {
		for (String path : paths) {
			pt2(path.replaceAll("\\.png$", ".pt2"));
		}
	}

	/** A .pt2 of one 16x16 tile, format 0x0101: a size word, then flag bytes each before 8 literals. */
	void pt2(String path) throws IOException {
		int w = 16, h = 16, size = w * h * 4;
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		le(data, size, 4);
		for (int i = 0; i < size; i += 8) {
			data.write(0xFF);
			data.write(new byte[8]);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		le(out, 0x0101, 2);
		le(out, 0, 2);
		le(out, w, 2);
		le(out, h, 2);
		out.write(new byte[] { 1, 1, 0, 0, 0, 0, 0, 0 });
		le(out, 0, 4);
		le(out, 32, 4);
		le(out, data.size(), 4);
		le(out, w, 2);
		le(out, h, 2);
		data.writeTo(out);
		write(path, out.toByteArray());
	}

	/** A 0.2 s tone encoded by oggenc (Debian's vorbis-tools). */
	void ogg(String... paths) throws Exception {
		File wav = File.createTempFile("tone", ".wav");
		int rate = 8000, n = rate / 5;
		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		for (int i = 0; i < n; i++) {
			le(pcm, (int) (8000 * Math.sin(i * 0.3)), 2);
		}
		ByteArrayOutputStream wavBytes = new ByteArrayOutputStream();
		wavBytes.write("RIFF".getBytes("US-ASCII"));
		le(wavBytes, 36 + pcm.size(), 4);
		wavBytes.write("WAVEfmt ".getBytes("US-ASCII"));
		le(wavBytes, 16, 4);
		le(wavBytes, 1, 2);
		le(wavBytes, 1, 2);
		le(wavBytes, rate, 4);
		le(wavBytes, rate * 2, 4);
		le(wavBytes, 2, 2);
		le(wavBytes, 16, 2);
		wavBytes.write("data".getBytes("US-ASCII"));
		le(wavBytes, pcm.size(), 4);
		pcm.writeTo(wavBytes);
		try (OutputStream os = new FileOutputStream(wav)) {
			wavBytes.writeTo(os);
		}
		for (String path : paths) {
			Process p = new ProcessBuilder("oggenc", "-Q", "-o", file(path).getPath(), wav.getPath())
					.redirectErrorStream(true).start();
			if (p.waitFor() != 0) {
				throw new IOException("oggenc failed for " + path);
			}
		}
		wav.delete();
	}

	/** A script of one message page that waits for a tap, then ends (FARRETURN with no caller). */
	void script(String path, String text) throws IOException {
		ByteArrayOutputStream code = new ByteArrayOutputStream();
		code.write(0xF1);
		be(code, 4, 2);
		be(code, 1, 4);
		code.write(0x11);
		pushString(code, text);
		pushString(code, "");
		pushInt(code, 100);
		pushInt(code, 1);
		code.write(0x10);
		code.write(0x12);
		code.write(0x0A);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		be(out, 16, 2);
		be(out, 0, 2);
		be(out, 16, 4);
		be(out, 0, 4);
		be(out, 0, 4);
		code.writeTo(out);
		write(path, out.toByteArray());
	}

	void write(String path, byte[] bytes) throws IOException {
		try (OutputStream os = new FileOutputStream(file(path))) {
			os.write(bytes);
		}
	}

	private static void pushInt(ByteArrayOutputStream code, int v) {
		code.write(0xF0);
		be(code, 5, 2);
		code.write(1);
		be(code, v, 4);
	}

	private static void pushString(ByteArrayOutputStream code, String s) {
		byte[] b = s.getBytes(Charset.forName("MS932"));
		code.write(0xF0);
		be(code, 3 + b.length, 2);
		code.write(2);
		be(code, b.length, 2);
		code.write(b, 0, b.length);
	}

	private static void le(ByteArrayOutputStream out, int v, int bytes) {
		for (int i = 0; i < bytes; i++) {
			out.write(v >>> (8 * i));
		}
	}

	private static void be(ByteArrayOutputStream out, int v, int bytes) {
		for (int i = bytes - 1; i >= 0; i--) {
			out.write(v >>> (8 * i));
		}
	}
}
