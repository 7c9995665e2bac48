package jp.co.sellenix.androidlib.util;

/**
 * Byte-array patches: DiffCreate records where one array differs from another, DiffPatch turns
 * the first back into the second. A patch is a list of runs (int position, int length, the
 * second array's bytes) ended by a position of -1, ints big-endian.
 */
public class Diff {

	/**
	 * Writes at out[offset] the patch that turns from into to, over length bytes, writing no
	 * further than limit. Returns the patch size, or -1 when it does not fit.
	 */
	public static int DiffCreate(byte[] from, byte[] to, int length, byte[] out, int offset, int limit) {
		int pos = offset;
		int i = 0;
		while (i < length) {
			if (from[i] == to[i]) {
				i++;
				continue;
			}
			int start = i;
			while (i < length && from[i] != to[i]) {
				i++;
			}
			int run = i - start;
			if (pos + 8 + run + 4 > limit) {
				return -1;
			}
			ByteUtils.writeInt(start, out, pos);
			ByteUtils.writeInt(run, out, pos + 4);
			pos += 8;
			System.arraycopy(to, start, out, pos, run);
			pos += run;
		}
		if (pos + 4 > limit) {
			return -1;
		}
		ByteUtils.writeInt(-1, out, pos);
		return pos + 4 - offset;
	}

	/**
	 * Applies the patch at diff[offset] to the first length bytes of data.
	 */
	public static void DiffPatch(byte[] data, int length, byte[] diff, int offset) {
		int pos = offset;
		while (pos + 4 <= diff.length) {
			int start = ByteUtils.readInt(diff, pos);
			if (start < 0) {
				break;
			}
			int run = ByteUtils.readInt(diff, pos + 4);
			pos += 8;
			if (start + run > length) {
				break;
			}
			System.arraycopy(diff, pos, data, start, run);
			pos += run;
		}
	}
}
