/*
 * Packs boolean flags into a byte array, eight per byte, so flag idx lives in bit idx%8 of byte
 * idx>>3. set ignores indexes outside 0..size-1 and get reads them as false, while fill and clear
 * write every byte, spare bits included.
 */
package jp.co.sellenix.androidlib.util;

public class BitArray {
	private static final int masks[] = {
		1, 2, 4, 8, 16, 32, 64, 0x80,
	};

	private byte[] bytes = null;
	private int size = 0;

	public BitArray(int size) {
		if (size <= 0) size = 8;
		// One spare byte is always added: size 16 gets 3 bytes where 2 would fit.
		this.bytes = new byte[(size>>3) + 1];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = 0;
		}
		this.size = size;
	}

	public int getSize() {
		return this.size;
	}
	
	public void set(int idx, boolean flag) {
		if (idx >= size || idx < 0) return;
		int byteidx = idx>>3;
		int bidx = idx%8;
		byte b = bytes[byteidx];
		if (flag) {
			b |= masks[bidx];
		}
		else {
			b &= ~(masks[bidx]);
		}
		bytes[byteidx] = b;
	}
	
	public void fill(boolean flag) {
		byte b = 0;
		if (flag) {
			b = (byte)0xff;
		}
		for (int i = 0, len = bytes.length; i < len; i++) {
			bytes[i] = b;
		}
	}
	
	public boolean get(int idx) {
		if (idx >= size || idx < 0) return false;
		return ((bytes[idx>>3] & masks[idx%8]) != 0);
	}
	
	public void clear() {
		fill(false);
	}

	public byte[] getBytes() {
		return bytes;
	}
}
