package jp.co.sellenix.grisaia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * The game's data files, made at test time under the storage root: plain .pt2 images (one tile,
 * LZSS literals), short Ogg (the platform tests' tone) and small scripts.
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

	/** Short Ogg tracks: the platform tests' 0.25 s tone (src/test/resources), under each name. */
	void ogg(String... paths) throws IOException {
		ByteArrayOutputStream tone = new ByteArrayOutputStream();
		try (InputStream in = GameFiles.class.getResourceAsStream("/jp/co/sellenix/androidlib/sound/tone.ogg")) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				tone.write(buf, 0, n);
			}
		}
		for (String path : paths) {
			write(path, tone.toByteArray());
		}
	}

	/** A script of message pages, each a save point that waits for a tap, then its end (FARRETURN with no caller). */
	void script(String path, String... texts) throws IOException {
		script(path, -1, texts);
	}

	/** The same, first starting event eventId of the game's event table in slot 0 (EVENT_EXEC). */
	void script(String path, int eventId, String... texts) throws IOException {
		ByteArrayOutputStream code = new ByteArrayOutputStream();
		if (eventId >= 0) {
			pushInt(code, eventId);
			pushInt(code, 0);
			code.write(0x4B);
		}
		for (int i = 0; i < texts.length; i++) {
			code.write(0xF1);
			be(code, 4, 2);
			be(code, i + 1, 4);
			code.write(0x11);
			pushString(code, texts[i]);
			pushString(code, "");
			pushInt(code, 100 + i);
			pushInt(code, 1);
			code.write(0x10);
			code.write(0x12);
		}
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
