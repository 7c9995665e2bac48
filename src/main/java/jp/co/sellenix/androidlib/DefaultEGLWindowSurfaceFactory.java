/*
 * Default window-surface factory that passes straight through to EGL10 to create and destroy
 * window surfaces.
 */
package jp.co.sellenix.androidlib;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

class DefaultEGLWindowSurfaceFactory implements EGLWindowSurfaceFactory {

  @Override
  public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) {
    // A null attribute list asks EGL for its default surface attributes.
    return egl.eglCreateWindowSurface(display, config, nativeWindow, null);
  }

  @Override
  public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
    egl.eglDestroySurface(display, surface);
  }
}
