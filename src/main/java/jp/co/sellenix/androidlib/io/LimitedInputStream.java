package jp.co.sellenix.androidlib.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Exposes only limit bytes of the wrapped stream, starting offset bytes in.
 */
public class LimitedInputStream extends FilterInputStream {
	private int offset = 0;	//ファイル開始位置
	private int limit = 0;  //読み込みサイズ
	private int position = 0; //読み込み済みサイズ
	
	public LimitedInputStream(InputStream stream, int offset, int limit) {
		super(stream);
		this.offset = offset;
		this.limit = limit;
		position = 0;
		try {
			// Moves the wrapped stream to the window start once, at construction; skip may move
			// less than asked, so it is repeated.
			for (long left = this.offset; left > 0; ) {
				final long skipped = stream.skip(left);
				if (skipped <= 0) {
					break;
				}
				left -= skipped;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/* (非 Javadoc)
	 * @see java.io.FilterInputStream#available()
	 */
	@Override
	public int available() throws IOException {
		int available = 0;
		if(in == null) {
			throw new IOException("InputStream is null");
		} else {
			// Reports what remains of the window after the bytes already read.
			available = limit - position;
		}
		return available;
	}
	
	/* (非 Javadoc)
	 * @see java.io.FilterInputStream#markSupported()
	 */
	@Override
	public boolean markSupported() {
		// Mark is refused because a reset would desynchronise position from the wrapped stream.
		return false;
	}
	
	@Override
	public int read()  throws IOException {
		int read;
		if(position < limit) {
			position++;
			read = super.read();
		} else {
			read = -1;
		}
		return read;
	};
	
	@Override
	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	};
	
	@Override
	public int read(byte[] buffer, int offset, int byteCount) throws IOException {
		// 読み込みサイズに達したら終端
		if(byteCount > 0 && position >= limit) {
			return -1;
		}
		// Clamps the request to what remains of the window. position advances by the count
		// actually read.
		if(position + byteCount > limit) {
			byteCount = limit - position;
		}
		int read = super.read(buffer, offset, byteCount);
		if(read > 0) {
			position += read;
		}
		return read;
	};
	
	@Override
	public long skip(long byteCount) throws IOException {
		// position advances by the count actually skipped.
		long skippedCount = super.skip(byteCount);
		position += skippedCount;
		return skippedCount;
	};


}
