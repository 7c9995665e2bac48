package jp.co.sellenix.androidlib.graphics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES10;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.Renderer;
import jp.co.sellenix.androidlib.SurfaceView;
import jp.co.sellenix.stubs.gl.ShadowGLES10;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A .pt2 file, written here in the layout Texture reads (16-byte header, a 16-byte record per
 * cell, the compressed cells) and compressed by the small encoder below, is decoded by libprot on
 * the texture thread and uploaded on the GL thread with the expected pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TexturePt2Test.Uploads.class)
public class TexturePt2Test {
	/** Keeps the pixels of the last glTexImage2D. */
	@Implements(GLES10.class)
	public static class Uploads extends ShadowGLES10 {
		static volatile byte[] pixels;

		@Implementation
		protected static void glGenTextures(int n, int[] textures, int offset) {
			ShadowGLES10.glGenTextures(n, textures, offset);
		}

		@Implementation
		protected static void glTexImage2D(int target, int level, int internalformat, int width, int height,
				int border, int format, int type, Buffer data) {
			byte[] copy = new byte[width * height * 4];
			for (int i = 0; i < copy.length; i++) {
				copy[i] = ((ByteBuffer) data).get(i);
			}
			pixels = copy;
		}
	}

	private static final int W = 8;
	private static final int H = 4;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Flag bytes whose bits, lowest first, mark a literal (1) or a two-byte match of 3 to 18 bytes
	 * (0): for LZSS a 4096-byte ring position, written from 4078, after the size in 4 bytes; for
	 * LZ77 the distance back less one.
	 */
	private static byte[] compress(byte[] in, boolean lzss) {
		byte[] out = new byte[4 + in.length * 2];
		int o = 0;
		if (lzss) {
			for (int k = 0; k < 4; k++) {
				out[o++] = (byte) (in.length >> (8 * k));
			}
		}
		int i = 0;
		while (i < in.length) {
			int flagAt = o++;
			for (int bit = 0; bit < 8 && i < in.length; bit++) {
				int best = 0;
				int dist = 0;
				for (int d = 1; d <= Math.min(i, 4078); d++) {
					int n = 0;
					while (n < 18 && i + n < in.length && in[i + n] == in[i + n - d]) {
						n++;
					}
					if (n > best) {
						best = n;
						dist = d;
					}
				}
				if (best >= 3) {
					int ref = lzss ? (4078 + i - dist) & 4095 : dist - 1;
					out[o++] = (byte) ref;
					out[o++] = (byte) ((ref >> 4 & 0xF0) | (best - 3));
					i += best;
				} else {
					out[flagAt] |= 1 << bit;
					out[o++] = in[i++];
				}
			}
		}
		return Arrays.copyOf(out, o);
	}

	/** One cell of W x H RGBA pixels; rows after the first as differences when filtered. */
	private File pt2(String name, byte[] rgba, int version, int filter) throws Exception {
		byte[] rows = rgba.clone();
		for (int i = rows.length - 1; i >= W * 4; i--) {
			rows[i] -= rgba[i - W * 4];
		}
		if (filter == 1) { // 32-bit little-endian words, with carries
			for (int i = W * 4; i < rows.length; i += 4) {
				int v = word(rgba, i) - word(rgba, i - W * 4);
				for (int k = 0; k < 4; k++) {
					rows[i + k] = (byte) (v >> (8 * k));
				}
			}
		}
		byte[] data = compress(filter == 0 ? rgba : rows, version == 0x0101);
		byte[] file = new byte[32 + data.length];
		file[0] = (byte) version;
		file[1] = (byte) (version >> 8);
		file[4] = W;
		file[6] = H;
		file[8] = 1; // cells across
		file[9] = 1; // cells down
		file[11] = (byte) filter;
		file[20] = 32; // the cell's data offset
		file[24] = (byte) data.length;
		file[25] = (byte) (data.length >> 8);
		file[28] = W;
		file[30] = H;
		System.arraycopy(data, 0, file, 32, data.length);
		File f = tmp.newFile(name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(file);
		}
		return f;
	}

	private static int word(byte[] b, int i) {
		return (b[i] & 0xFF) | (b[i + 1] & 0xFF) << 8 | (b[i + 2] & 0xFF) << 16 | (b[i + 3] & 0xFF) << 24;
	}

	private static byte[] load(File file, byte[] tone) throws Exception {
		Uploads.pixels = null;
		Texture texture = new Texture();
		assertTrue(texture.load(file.getPath(), tone));
		for (int i = 0; i < 500 && !texture.isReady(); i++) {
			Thread.sleep(10);
		}
		assertTrue(texture.isReady());
		assertEquals(W, texture.getWidth());
		assertEquals(H, texture.getHeight());
		return Uploads.pixels;
	}

	@After
	public void tearDown() throws Exception {
		TexturePngTest.stopGlThreads();
	}

	@Test
	public void pt2LoadsToItsPixelsWithAndWithoutAToneCurve() throws Exception {
		System.loadLibrary("prot");
		SurfaceView view = new SurfaceView(RuntimeEnvironment.getApplication());
		TextureThread.getInstance().start();
		EngineCore.glSurfaceView = view;
		view.start(new Renderer() {
			public void onSurfaceCreated2(GL10 gl, EGLConfig config) {
			}
			public void onSurfaceChanged2(GL10 gl, int width, int height) {
			}
			public void onDrawFrame(GL10 gl) {
			}
		});
		// Uploads are events on the GL thread, which run once the view is resumed.
		view.onResume2();

		byte[] rgba = new byte[W * H * 4];
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				int p = (y * W + x) * 4;
				rgba[p] = (byte) (x * 30);
				rgba[p + 1] = (byte) (y * 70 + 3);
				rgba[p + 2] = (byte) (x * 20 + y * 50);
				rgba[p + 3] = (byte) (255 - x * y);
			}
		}
		// sys/tonecurve: one 256-byte table for R, G and B; alpha stays.
		byte[] tone = new byte[256];
		for (int i = 0; i < 256; i++) {
			tone[i] = (byte) (255 - i);
		}
		byte[] toned = rgba.clone();
		for (int i = 0; i < toned.length; i++) {
			if (i % 4 != 3) {
				toned[i] = (byte) (255 - (rgba[i] & 0xFF));
			}
		}
		assertArrayEquals(rgba, load(pt2("a.pt2", rgba, 0x0101, 2), null));
		assertArrayEquals(rgba, load(pt2("b.pt2", rgba, 0x0100, 1), null));
		assertArrayEquals(toned, load(pt2("c.pt2", rgba, 0x0101, 0), tone));
		assertArrayEquals(toned, load(pt2("d.pt2", rgba, 0x0100, 0), tone));
	}
}
