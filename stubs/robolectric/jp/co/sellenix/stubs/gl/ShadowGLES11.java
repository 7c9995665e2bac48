// Stand-in (stubs/) for the host's OpenGL ES 1.1 entry points, android.opengl.GLES11: buffer-object names are
// handed out from a counter; every other call draws nothing. Registered by src/test/resources/robolectric.properties.
package jp.co.sellenix.stubs.gl;

import android.opengl.GLES11;

import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLES11.class)
public class ShadowGLES11 {
  private static final AtomicInteger bufferNames = new AtomicInteger();

  @Implementation
  protected static void glGenBuffers(int n, int[] buffers, int offset) {
    for (int i = 0; i < n; i++) {
      buffers[offset + i] = bufferNames.incrementAndGet();
    }
  }
}
