/*
 * Abstraction for creating an EGL context for a display and config and destroying it later, so
 * context setup can be swapped out.
 */
package jp.co.sellenix.androidlib;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/*
 * Creates and destroys EGL contexts.
 */
public interface EGLContextFactory {
  EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig);

  void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context);
}
