/*
 * Chooses an EGL config in two passes: eglChooseConfig first only counts the configs that match
 * configSpec, then fills an array of that size, and the subclass's selectConfig picks one from it.
 */
package jp.co.sellenix.androidlib;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

abstract class BaseEGLConfigChooser implements EGLConfigChooser {

  public BaseEGLConfigChooser(int[] configSpec) {
    this.configSpec = configSpec;
  }

  /**
   * Receives every matching config; returning null makes chooseConfig throw.
   */
  abstract EGLConfig selectConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs);

  protected int[] configSpec;

  @Override
  public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
    int[] numConfig = new int[1];
    egl.eglChooseConfig(display, this.configSpec, null, 0, numConfig);
    int i = numConfig[0];
    // With zero matches selectConfig would get an empty array, so this fails early instead.
    if (i <= 0) {
      throw new IllegalArgumentException("No configs match configSpec");
    }
    EGLConfig[] configs = new EGLConfig[i];
    egl.eglChooseConfig(display, this.configSpec, configs, i, numConfig);
    EGLConfig config = selectConfig(egl, display, configs);
    if (config == null) {
      throw new IllegalArgumentException("No config chosen");
    }
    return config;
  }
}
