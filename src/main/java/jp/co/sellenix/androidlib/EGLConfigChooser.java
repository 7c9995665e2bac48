package jp.co.sellenix.androidlib;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * The config this returns is used for both context and window-surface creation;
 * BaseEGLConfigChooser throws instead of returning null.
 */
public interface EGLConfigChooser {
  /*
   * Choose a configuration for the given display.
   *
   * @param egl the EGL10 for the current display.
   *
   * @param display the current display.
   *
   * @return the chosen configuration.
   */
  EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
}
