// Stand-in (stubs/) for the host's EGL 1.0, the class that javax.microedition.khronos.egl.EGLContext.getEGL()
// creates. Under Robolectric the javax.* classes are loaded outside the sandbox, from android-all on the test
// class path, so this class takes the place of android-all's native one by coming first on that path.
// One display and one RGBA8888/depth-16 config; contexts hand out a GL whose calls draw nothing, and a swap
// waits for the next refresh of a 60 Hz display.
package com.google.android.gles_jni;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL10Ext;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

public class EGLImpl implements EGL10 {
  private static final int[] CONFIG_ATTRIBS = {
      EGL_RED_SIZE, 8, EGL_GREEN_SIZE, 8, EGL_BLUE_SIZE, 8, EGL_ALPHA_SIZE, 8, EGL_DEPTH_SIZE, 16, EGL_STENCIL_SIZE, 0,
  };
  private static final EGLDisplay DISPLAY = new EGLDisplay() {};
  private static final EGLConfig CONFIG = new EGLConfig() {};

  /** A context whose GL answers every call with zero, false or an empty string. */
  static final class Context extends EGLContext {
    private final GL gl = (GL) Proxy.newProxyInstance(EGLImpl.class.getClassLoader(),
        new Class<?>[] { GL10.class, GL10Ext.class, GL11.class, GL11Ext.class, GL11ExtensionPack.class },
        (proxy, method, args) -> {
          Class<?> type = method.getReturnType();
          if (type == String.class) return "";
          if (type == boolean.class) return false;
          if (type == int.class) return 0;
          if (type == float.class) return 0f;
          return null;
        });

    @Override
    public GL getGL() {
      return gl;
    }
  }

  public EGLDisplay eglGetDisplay(Object nativeDisplay) { return DISPLAY; }
  public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
    if (majorMinor != null) { majorMinor[0] = 1; majorMinor[1] = 0; }
    return true;
  }
  public boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] count) {
    if (configs != null && size > 0) configs[0] = CONFIG;
    count[0] = 1;
    return true;
  }
  public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) {
    return eglChooseConfig(display, null, configs, size, count);
  }
  public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
    for (int i = 0; i < CONFIG_ATTRIBS.length; i += 2) {
      if (CONFIG_ATTRIBS[i] == attribute) { value[0] = CONFIG_ATTRIBS[i + 1]; return true; }
    }
    return false;
  }
  public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs) {
    return new Context();
  }
  public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs) {
    return new EGLSurface() {};
  }
  public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) {
    return new EGLSurface() {};
  }
  public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attribs) {
    return new EGLSurface() {};
  }
  public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) { return true; }
  /** Waits for the next refresh of a 60 Hz display, as a real swap does. */
  public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
    try {
      Thread.sleep(16);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    return true;
  }
  public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) { return true; }
  public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return true; }
  public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return true; }
  public boolean eglTerminate(EGLDisplay display) { return true; }
  public boolean eglReleaseThread() { return true; }
  public boolean eglWaitGL() { return true; }
  public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
  public int eglGetError() { return EGL_SUCCESS; }
  public EGLContext eglGetCurrentContext() { return EGL_NO_CONTEXT; }
  public EGLDisplay eglGetCurrentDisplay() { return EGL_NO_DISPLAY; }
  public EGLSurface eglGetCurrentSurface(int readdraw) { return EGL_NO_SURFACE; }
  public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { return false; }
  public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) { return false; }
  public String eglQueryString(EGLDisplay display, int name) { return ""; }
}
