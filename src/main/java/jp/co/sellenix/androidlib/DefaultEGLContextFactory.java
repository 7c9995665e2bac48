package jp.co.sellenix.androidlib;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

class DefaultEGLContextFactory implements EGLContextFactory {

  @Override
  public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
    // A null attribute list gives an OpenGL ES 1.x context, which is what the renderer uses.
    return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, null);
  }

  @Override
  public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
    egl.eglDestroyContext(display, context);
  }
}
