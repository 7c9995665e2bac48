package jp.co.sellenix.androidlib.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import jp.co.sellenix.androidlib.util.Crc32;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * FileLoader goes through its sources in order: assets, files, external storage, then a ".tbl"/".pak"
 * pack written here in the layout PackFile reads (16-byte header, 77-bit records sorted by id).
 */
@RunWith(RobolectricTestRunner.class)
public class FileLoaderPackTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final long SEED = 0x12345678L;
	private static final int ROTATION = 6; // rotates the checksum right by 3

	private static int id(String name) {
		long v = Crc32.checksum(name, SEED);
		int k = (ROTATION >> 1) & 31;
		return (int) (((v << (32 - k)) | (v >> k)) & 0x0fffffff);
	}

	/** Writes value as count bits, most significant first, at bit position pos. */
	private static void putBits(byte[] out, int pos, int count, int value) {
		for (int i = 0; i < count; i++) {
			if (((value >> (count - 1 - i)) & 1) != 0) {
				out[(pos + i) >> 3] |= (byte) (0x80 >> ((pos + i) & 7));
			}
		}
	}

	private static void write(File file, byte[] data) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
	}

	@Test
	public void readsPackEntryAfterOtherSourcesMiss() throws Exception {
		File dir = tmp.newFolder("pkg");
		byte[] first = "first entry".getBytes(StandardCharsets.US_ASCII);
		byte[] second = "second entry, second block".getBytes(StandardCharsets.US_ASCII);
		// Sources stay registered for the process, and earlier tests add their own (one that serves
		// every ".png"), so the names here are ones no other source holds.
		String[] names = { "scr/a.txt", "scr/b.txt" };
		byte[][] datas = { first, second };
		int[] blocks = { 0, 1 };
		int[] order = id(names[0]) < id(names[1]) ? new int[] { 0, 1 } : new int[] { 1, 0 };

		byte[] tbl = new byte[16 + (2 * 77 + 7) / 8];
		tbl[0] = 'P';
		tbl[1] = 'P';
		tbl[2] = 16; // index starts after the header
		tbl[4] = 2; // two records
		tbl[10] = ROTATION;
		tbl[12] = 0x78;
		tbl[13] = 0x56;
		tbl[14] = 0x34;
		tbl[15] = 0x12;
		for (int r = 0; r < 2; r++) {
			int e = order[r];
			int pos = 16 * 8 + r * 77;
			putBits(tbl, pos, 28, id(names[e]));
			putBits(tbl, pos + 28, 4, 0); // pack file 00
			putBits(tbl, pos + 32, 20, blocks[e]); // offset in 2048-byte blocks
			putBits(tbl, pos + 52, 25, datas[e].length);
		}
		byte[] pak = new byte[2048 + second.length];
		System.arraycopy(first, 0, pak, 0, first.length);
		System.arraycopy(second, 0, pak, 2048, second.length);
		write(new File(dir, "image.tbl"), tbl);
		write(new File(dir, "image00.pak"), pak);
		byte[] plain = "plain file".getBytes(StandardCharsets.US_ASCII);
		write(new File(dir, "plain.txt"), plain);

		String root = tmp.getRoot().getPath();
		FileLoader.addSource(new ExternalSource("pkg", root));
		FileLoader.addSource(new PackFile(new ExternalSource("pkg", root), "image.tbl"));

		assertArrayEquals(plain, FileLoader.read("plain.txt"));
		assertArrayEquals(first, FileLoader.read("scr/a.txt"));
		assertArrayEquals(second, FileLoader.read("scr/b.txt"));
		assertNull(FileLoader.open("scr/missing.txt"));
	}
}
