/*
 * Serves files stored inside numbered pack archives, located through a bit-packed index table read
 * from the wrapped source. The constructor loads the table. openStream then hashes the name,
 * binary-searches the table for that hash and opens a byte window of the matching .pak file. While
 * table is null, every lookup returns null.
 */
package jp.co.sellenix.androidlib.io;

import java.io.IOException;
import java.io.InputStream;

import jp.co.sellenix.androidlib.util.Crc32;

public class PackFile extends DataSource {
	private final int idBits = 28;			// 名前のID値のビット数
	private final int flagBits = 4;			// フラグ（パックファイル番号）のビット数
	private final int offsetBits = 20;		// ブロック単位での先頭位置のビット数
	private final int lengthBits = 25;		// ファイルの長さのビット数
	private final int baseOffset = 0;		// ID値の位置(bit)
	private final int nameBits = 28;		// 名前のハッシュ値のビット数
	
	private final int offsetField = 32;		// 先頭位置の位置(bit) =名前のID値（28bit）＋名前のフラグ(4bit)
	private final int lengthField = 52;		// 長さの位置(bit) = 32 + 先頭位置（20bit）
	
	
	/**
	 * Records are 77 bits with no padding: a 28-bit id at bit 0, a 4-bit pack number at 28, a
	 * 20-bit offset at 32 and a 25-bit length at 52.
	 */
	private final int recordSize = 77;		// 1レコードの長さ(bit) = 52 + 長さ（25bit）
	private final int keyBits = nameBits;	// 名前のID値
	
	private final int offsetMask = (1 << lengthBits) - 1;
	private final int maxIndex = 0x7fffffff;
	private final int headerSize = 16;

	private DataSource source;
	private byte[] table = null;
	private String prefix;
	private int magic = 0;
	private int indexStart = 0;
	private int entryCount = 0;
	private int flags = 0;
	private int hashRotation = 0;
	private long hashSeed = 0;

	/**
	 * ビットを読み込む
	 * @param data  byte[] 読み込みデータ
	 * @param bitOffset  int 読み込み開始位置
	 * @param bitCount  int 読み込ビット数
	 * @return int 読み込みデータ
	 */
	private int readBits(byte[] data, int bitOffset, int bitCount) {
		// Reads bits most-significant first across byte borders. For example, bitOffset 10 and
		// bitCount 4 start in byte 1 with skipBits 2, keep that byte's low 6 bits, shift right by
		// 2 and return bits 2 to 5 counted from the top.
		int out = 0;
		int p = bitOffset >> 3;
		int skipBits = bitOffset & 7;
		while (bitCount > 0) {
			int n = 8 - skipBits;
			if (n > bitCount) {
				n = bitCount;
			}
			int bits = data[p] & 0xff & (1 << (8 - skipBits)) - 1;
			out |= (bits >> (8 - skipBits - n)) << (bitCount - n);
			bitCount -= n;
			p++;
			skipBits = 0;
		}
		return out;
	}

	/**
	 * ID位置での名前の読み込み
	 * @param pos インデックス位置（レコード位置）
	 * @return int ID
	 */
	private int readId(int pos) {
		int result = readBits(table, indexStart * 8 + pos * recordSize + baseOffset, keyBits);
		return result;
	}

	/**
	 * Flags位置での名前の読み込み
	 * @param pos インデックス位置（レコード位置）
	 * @return int FLAGSＩＤ
	 */
	private int readFlags(int pos) {
		int result = readBits(table, indexStart * 8 + pos * recordSize + idBits, flagBits);
		return result;
	}

	/**
	 * Offset位置での名前の読み込み
	 * @param pos インデックス位置（レコード位置）
	 * @return int Offset（バイト単位）
	 */
	private int readOffset(int pos) {
		int result =  readBits(table,indexStart * 8 + pos * recordSize + offsetField, offsetBits);
		// The stored offset counts 2048-byte blocks, so a stored 3 becomes byte 6144.
		result = result << 11;
		return result;
	}

	/**
	 * 長さでの名前の読み込み
	 * @param pos インデックス位置（レコード位置）
	 * @return int 長さ
	 */
	private int readLength(int pos) {
		int result = readBits(table, indexStart * 8 + pos * recordSize + lengthField, lengthBits);
		return result;
	}
	

	/* (非 Javadoc)
	 * @see jp.co.sellenix.androidlib.io.DataSource#openStream(java.lang.String)
	 */
	@Override
	public InputStream openStream(String path) {
		IndexEntry idx = lookupEntry(path);
		LimitedInputStream inputStream = null;
		if(idx != null) {
            // Pack number 3 with prefix "data" opens "data03.pak".
            InputStream in = source.openStream(prefix +
            		String.format("%02d", idx.fileIndex) + ".pak");
            inputStream = in != null ? new LimitedInputStream(in, idx.offset, idx.length ) : null;
		}
	    return inputStream;
	}

	public IndexEntry findEntry(int index) {
		if (table == null) {
			return null;
		}
		int n = entryCount;
		int p = 0;
		int q = n - 1;
		// Binary search that assumes the records are sorted by ascending id. It stops on a hit at
		// p or when p and q are adjacent, so both ends are checked afterwards.
		while (p != q) {
			if (readId(p) == index) {
				break;
			}
			int m = (p + q) / 2;
			if (p == m) {
				break;
			}
			if (readId(m) > index) {
				q = m;
			} else {
				p = m;
			}
		}
		int idx;
		if (readId(p) == index) {
			idx = p;
		} else if (readId(q) == index) {
			idx = q;
		} else {
			return null;
		}
		IndexEntry e = new IndexEntry(this);
		e.id = readId(idx);
		e.fileIndex = (byte) readFlags(idx);
		e.offset = readOffset(idx);
		e.length = readLength(idx);
		return e;
	}

	public boolean loadTable() {
		boolean result = false;
		String tblPath = prefix +".tbl";
		table = source.readFile(tblPath);
		try {
			int p = 0;	//冒頭２バイトはマジック
			// The header is little-endian: 2-byte magic, 2-byte indexStart, 4-byte entryCount,
			// 2-byte flags, 2-byte hashRotation and 4-byte hashSeed. A missing table leaves table
			// null, and the parse throws and is caught.
			magic = ((int)(table[p++])&0xff) << 0
				| ((int)(table[p++])&0xff) << 8;
			indexStart = ((int)(table[p++])&0xff) << 0
				| ((int)(table[p++])&0xff) << 8;
			entryCount = ((int)(table[p++])&0xff) << 0
				| ((int)(table[p++])&0xff) << 8
				| ((int)(table[p++])&0xff) << 16
				| ((int)(table[p++])&0xff) << 24;
			flags = (((int)(table[p++])&0xff) << 0)
				| (((int)(table[p++])&0xff) << 8);
			hashRotation = ((int)(table[p++])&0xff) << 0
				| ((int)(table[p++])&0xff) << 8;
			hashSeed = ((long)(table[p++])&0xff) << 0
					| ((long)(table[p++])&0xff) << 8
					| ((long)(table[p++])&0xff) << 16
					| ((long)(table[p++])&0xff) << 24;
		} catch (Exception e) {
		}
		if(magic == 'P' * 256 + 'P') { // "PP"
			result = true;
		}
		return result;
	}

	public PackFile(DataSource srcData, String name) {
		// basePath combines the source's string form with the name, so two packs are equal only
		// when both match.
		basePath = srcData + "#" + name;
		this.source = srcData;
		// Drops the last four characters, so "data.pak" gives prefix "data" and the table
		// "data.tbl".
		prefix = name.substring(0, name.length() - 4);
		loadTable();
	}
	
	public PackFile() throws IOException {
		throw new IOException("require FileBase and PackFile");
	}

	public IndexEntry lookupEntry(String name) {
		if (table == null) {
			return null;
		}
		long v = Crc32.checksum(name, hashSeed);
		int k = ((hashRotation >> 1) & 31);
		// Rotates v right by k, taken from bits 1 to 5 of hashRotation, and keeps the low 28 bits
		// to match the id width.
		v = ((v << (32 - k)) | (v >> k)) & 0x0fffffff;
		return findEntry((int)v);
	}
	
    @Override
    public boolean equals(Object obj) {
    	boolean result = false;
    	if(obj instanceof PackFile) {
    		result = ((PackFile)obj).resolvePath("").equals(resolvePath(""));
    	}
    	return result;
	}

}
