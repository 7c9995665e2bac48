// Stand-in (stubs/) for the host's audio output: Robolectric's AudioTrack takes byte writes only, and the
// game's player writes 16-bit samples as shorts; those are handed on as little-endian bytes.
// Registered by src/test/resources/robolectric.properties (shadows=).
package jp.co.sellenix.stubs.audio;

import android.media.AudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

@Implements(AudioTrack.class)
public class ShadowShortWriteAudioTrack extends ShadowAudioTrack {
  @Implementation
  protected int native_write_short(short[] data, int offset, int count, int format, boolean blocking) {
    byte[] bytes = new byte[count * 2];
    ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(data, offset, count);
    int written = native_write_byte(bytes, 0, bytes.length, format, blocking);
    return written < 0 ? written : written / 2;
  }
}
