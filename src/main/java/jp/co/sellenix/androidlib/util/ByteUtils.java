/*
 * Writes and reads big-endian integers at an offset in a byte array, most significant byte first,
 * with no bounds checks.
 */
package jp.co.sellenix.androidlib.util;

public class ByteUtils {
	public static final void writeInt(int v, byte[] target, int offset)
	{
		target[offset]		= (byte)((v>>24)&0xff);
		target[offset+1]	= (byte)((v>>16)&0xff);
		target[offset+2]	= (byte)((v>> 8)&0xff);
		target[offset+3]	= (byte)(v&0xff);
	}
	
	public static final int readInt(byte[] target, int offset)
	{
		int v = 0;
	
		// The 0xff mask stops sign extension, so byte 0x80 adds 128, not -128.
		v |= (target[offset]&0xff)<<24;
		v |= (target[offset+1]&0xff)<<16;
		v |= (target[offset+2]&0xff)<<8;
		v |= (target[offset+3]&0xff);
	
		return v;
	}
	
	public static final short readShort(byte[] target, int offset)
	{
		short v = 0;
		v |= (target[offset]&0xff)<<8;
		v |= (target[offset+1]&0xff);
		
		return v;
	}
}
