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
			// Moves the wrapped stream to the window start once, at construction.
			stream.skip(this.offset);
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
			// Always reports the full window size, whatever has been read already, so buffers are
			// sized to the whole entry.
			available = limit;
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
		// Clamps the request to what remains of the window. position advances by the requested
		// count, not by the count actually read.
		if(position + byteCount > limit) {
			byteCount = limit - position;
		}
		position += byteCount;
		int read = super.read(buffer, offset, byteCount);
		return read;
	};
	
	@Override
	public long skip(long byteCount) throws IOException {
		// position advances by the requested count.
		position += byteCount;
		long skipedCount = super.skip(byteCount);
		return skipedCount;
	};


}
