/*
 * Writes bytes into a fixed caller-supplied array at a movable cursor, with the same seek, mark
 * and reset rules as BufferInputStream.
 */
package jp.co.sellenix.androidlib.io;

import java.io.IOException;
import java.io.OutputStream;

import jp.co.sellenix.androidlib.EngineCore;

public class BufferOutputStream extends OutputStream {
	
	private byte[] buffer;
	private int markPos;
	private int pos;

	public BufferOutputStream() {
		this(null);
	}

	public BufferOutputStream(byte[] buf) {
		setBuffer(buf);
	}

	public final void reset() {
		setBufferAt(buffer, markPos);
	}

	public final void seekTo(int pos) throws IOException {
		if(buffer == null) {
			throw new IOException("buffer is null");
		}
		if(pos < 0 ||
				pos >= buffer.length) {
			throw new IOException("bufffer overrun");
		}
		markPos = pos;
		this.pos = pos;
	}
	
	public void setBuffer(byte[] buf) {
		setBufferAt(buf, 0);
	}

	/**
	 * A pos outside the array, including 0 on an empty one, leaves no buffer, so the next write
	 * throws.
	 */
	public final void setBufferAt(byte[] buf, int pos) {
		buffer = buf;
		if(buffer != null) {
			try {
				seekTo(pos);
			} catch (IOException e) {
				if(EngineCore.debugMode) {
					e.printStackTrace();
				}
				setBuffer(null);
			}
		}
	}

	@Override
	public void write(int oneByte) throws IOException {
		if(buffer == null) {
			throw new IOException("buffer is null");
		}
		if(pos >= buffer.length) {
			// The array never grows, so writing past its end throws.
			throw new IOException("bufffer overrun");
		}
		buffer[pos++] = (byte)oneByte;
	}

}
