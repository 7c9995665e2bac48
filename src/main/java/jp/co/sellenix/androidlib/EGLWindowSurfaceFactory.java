/*
 * Abstraction for creating an EGL window surface on a native window for a given display and
 * config, and for destroying that surface again.
 */
package jp.co.sellenix.androidlib;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/*
 * Creates and destroys EGL window surfaces.
 */
public interface EGLWindowSurfaceFactory {
  EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow);

  void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface);
}
