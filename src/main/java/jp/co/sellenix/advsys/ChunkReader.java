/*
 * Holds one binary chunk and walks its tagged byte stream. load reads a header from the first 12
 * bytes: the data start and a count as shorts, then two int offsets. byteAt, nextIndex and
 * findMarker step through bytes from dataStart up to size. There, a byte whose high four bits are
 * 0xF is a tag followed by a two-byte length, and any other byte stands alone; readIndex reads
 * four-byte entries from a table at byte 16.
 */
package jp.co.sellenix.advsys;

import jp.co.sellenix.androidlib.util.ByteUtils;

final class ChunkReader {
	String label;
	int size;
	short dataStart;
	short count;
	int indexOffset;
	int tableOffset;
	byte[] data;
	boolean loaded;
	
	
	public int offsetOf(int index) {
		return (data == null) ? 0 : (dataStart + index);
	}
	
	
	void clear() {
		label = null;
		size = 0;
		dataStart = 0;
		count = 0;
		indexOffset = 0;
		tableOffset = 0;
		data = null;
		loaded = false;
	}
	
	
	public void copyFrom(ChunkReader source) {
		load(source.label, source.size, source.data);
	}
	
	
	/**
	 * Returns true even for null data, which leaves the reader cleared with loaded false.
	 */
	boolean load(String path, int size, byte[] data) {
		clear();
		label = path;
		this.size = size;
		this.data = data;
		loaded = (this.data != null);
		if (this.data == null) {
			clear();
		} else {
			dataStart = ByteUtils.readShort(this.data, 0);
			count = ByteUtils.readShort(this.data, 2);
			indexOffset = ByteUtils.readInt(this.data, 4);
			tableOffset = ByteUtils.readInt(this.data, 8);
		}
		return true;
	}
	
	
	public int readIndex(int index) {
		int result = 0;
		if (data != null) {
			int indexOfs = 16;
			// Entry 2 sits at byte 24 and is read only if data holds at least 28 bytes; otherwise
			// the result is 0.
			int offset = indexOfs + index * 4;
			if (data.length >= offset + 4) {
				result = ByteUtils.readInt(data, offset);
			}
		}
		return result;
	}
	
	
	byte byteAt(int index) {
		return !inRange(index) ? (byte) 0 : data[index];
	}
	
	
	int nextIndex(int index) {
		if (!inRange(index)) {
			return -1;
		}
		// 上位4ビットが 0xF のタグは、後続の長さ分を読み飛ばす
		if ((data[index] & 0xF0) == 0xF0) {
			// A tag at 20 with length 6 moves to 29: one tag byte, two length bytes, six data
			// bytes.
			index += 3 + ByteUtils.readShort(data, index + 1);
		} else {
			index += 1;
		}
		return index;
	}
	
	
	int findMarker(int id) {
		int pos = dataStart;
		while (inRange(pos)) {
			// タグ 0xF1 のうち、IDが一致する位置を探す
			if (byteAt(pos) == -15) {
				if (ByteUtils.readInt(data, pos + 3) == id) {
					return pos;
				}
			}
			pos = nextIndex(pos);
		}
		return -1;
	}
	
	
	boolean inRange(int index) {
		return data != null && index >= 0 && index >= dataStart && index < size;
	}
}
