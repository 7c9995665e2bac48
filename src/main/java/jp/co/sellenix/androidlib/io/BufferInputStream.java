/*
 * Reads a caller-supplied byte array through a movable cursor, and each seek also becomes the mark
 * that reset returns to. With no buffer set, every read throws IOException.
 */
package jp.co.sellenix.androidlib.io;

import java.io.IOException;
import java.io.InputStream;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.util.LogUtil;

public class BufferInputStream extends InputStream {
	
	private byte[] buffer;
	private int markPos;
	private int pos;
	
	public BufferInputStream() {
		this(null);
		LogUtil.info("ByteArrayInputStreamCustom() markSupported is " + markSupported());
	}

	public BufferInputStream(byte[] buf) {
		setBuffer(buf);
	}

	public final void seekTo(int pos) throws IOException {
		if(buffer == null) {
			throw new IOException("buffer is null");
		}
		if(pos < 0 ||
				pos >= buffer.length) {
			throw new IOException("bufffer overrun");
		}
		// Setting the mark here means reset goes back to the last seek, or to 0 after setBuffer.
		markPos = pos;
		this.pos = pos;
	}
	
	public void setBuffer(byte[] buf) {
		setBufferAt(buf, 0);
	}

	public final void setBufferAt(byte[] buf, int pos) {
		buffer = buf;
		if(buffer != null) {
			try {
				seekTo(pos);
			} catch (IOException e) {
				if(EngineCore.debugMode) {
					e.printStackTrace();
				}
				// An out-of-range pos leaves the stream with no buffer. An empty array fails even
				// at 0, since 0 >= length.
				setBuffer(null);
			}
		}
	}

	@Override
	public int read() throws IOException {
		if(buffer == null) {
			throw new IOException("buffer is null");
		}
		if(pos >= buffer.length) {
			return -1;
		}
		// Masking to 0..255 keeps a byte value from colliding with the -1 end marker.
		return buffer[pos++] & 0xff;
	}

	@Override
	public int read(byte[] buf) throws IOException {
		if(buffer == null) {
			throw new IOException("buffer is null");
		}
		int numberRead;
		if(pos >= buffer.length) {
			numberRead = -1;
		} else {
			numberRead = 0;
			for(int i = 0;
					i < buf.length && pos < buffer.length;
					numberRead++, i++, pos++) {
				buf[i] = buffer[pos];
			}
		}
		return numberRead;
	}
	
	@Override
	public int read(byte[] buf, int offset, int bytecount) throws IOException {
		if(buffer == null) {
			throw new IOException("buffer is null");
		}
		int numberRead;
		if(pos >= buffer.length) {
			numberRead = -1;
		} else {
			numberRead = 0;
			// Stops at bytecount, at the end of buf or at the end of the data. For example, with
			// 10 bytes, pos 8 and bytecount 5, it copies 2 and returns 2, and the next call
			// returns -1.
			for(int i = 0;
					i < bytecount && offset < buf.length && pos < buffer.length;
					i++, offset++, pos++, numberRead++) {
				buf[offset] = buffer[pos];
			}
		}
		return numberRead;
	}
	
	@Override
	public final void reset() {
		LogUtil.info("ByteArrayInputStreamCustom()::reset()"); 
		setBufferAt(buffer, markPos);
	}
}
