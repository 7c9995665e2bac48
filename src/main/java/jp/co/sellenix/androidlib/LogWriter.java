/*
 * A `Writer` that gathers characters and emits each completed line as one verbose Android log
 * entry tagged "GLSurfaceView". Newline characters are dropped, empty lines produce no entry, and
 * `flush()` or `close()` emits any unfinished line.
 */
package jp.co.sellenix.androidlib;

import android.util.Log;

import java.io.Writer;

class LogWriter extends Writer {

    @Override
    public void close() {
        flushBuffer();
    }

    @Override
    public void flush() {
        flushBuffer();
    }

    @Override
    public void write(char[] buf, int offset, int count) {
        for (int i = 0; i < count; i++) {
            char c = buf[offset + i];
            if ( c == '\n') {
                flushBuffer();
            }
            else {
                buffer.append(c);
            }
        }
    }

    private void flushBuffer() {
        // Skipping an empty buffer means consecutive newlines, or a flush right after a newline,
        // log nothing.
        if (buffer.length() > 0) {
            Log.v("GLSurfaceView", buffer.toString());
            buffer.delete(0, buffer.length());
        }
    }

    private StringBuilder buffer = new StringBuilder();
}
