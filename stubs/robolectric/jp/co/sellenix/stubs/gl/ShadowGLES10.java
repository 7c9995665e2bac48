// Stand-in (stubs/) for the host's OpenGL ES 1.0 entry points, android.opengl.GLES10: texture names are handed
// out from a counter and glReadPixels reads a blank (all-zero) image; every other call draws nothing.
// Registered by src/test/resources/robolectric.properties (shadows=).
package jp.co.sellenix.stubs.gl;

import android.opengl.GLES10;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLES10.class)
public class ShadowGLES10 {
  private static final AtomicInteger textureNames = new AtomicInteger();

  @Implementation
  protected static void glGenTextures(int n, int[] textures, int offset) {
    for (int i = 0; i < n; i++) {
      textures[offset + i] = textureNames.incrementAndGet();
    }
  }

  @Implementation
  protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
    ByteBuffer out = (ByteBuffer) pixels;
    int end = Math.min(out.limit(), out.position() + width * height * 4);
    for (int i = out.position(); i < end; i++) {
      out.put(i, (byte) 0);
    }
  }
}
