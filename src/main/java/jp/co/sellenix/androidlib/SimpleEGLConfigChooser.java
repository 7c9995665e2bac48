/*
 * Requests configs with at least the given channel, depth and stencil sizes. Among the matches it
 * rejects any below the requested depth or stencil, then picks the one whose RGBA sizes are
 * closest by summed absolute difference.
 */
package jp.co.sellenix.androidlib;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

class SimpleEGLConfigChooser extends BaseEGLConfigChooser {
  protected int redSize;
  protected int greenSize;
  protected int blueSize;
  protected int alphaSize;
  protected int depthSize;
  protected int stencilSize;
  /**
   * One-element scratch buffer reused by every getConfigAttrib call.
   */
  private int[] attribValue;

  public SimpleEGLConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
    super(new int[] {
    EGL10.EGL_RED_SIZE, redSize,
            EGL10.EGL_GREEN_SIZE, greenSize,
            EGL10.EGL_BLUE_SIZE, blueSize,
            EGL10.EGL_ALPHA_SIZE, alphaSize,
            EGL10.EGL_DEPTH_SIZE, depthSize,
            EGL10.EGL_STENCIL_SIZE, stencilSize,
            EGL10.EGL_NONE });
    this.attribValue = new int[1];
    this.redSize = redSize;
    this.greenSize = greenSize;
    this.blueSize = blueSize;
    this.alphaSize = alphaSize;
    this.depthSize = depthSize;
    this.stencilSize = stencilSize;
  }

  private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {
    // A failed query yields defaultValue, 0 here, so a config whose depth query fails is rejected
    // when depthSize is above 0.
    return egl.eglGetConfigAttrib(display, config, attribute, this.attribValue) ? this.attribValue[0] : defaultValue;
  }

  @Override
  public EGLConfig selectConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
    EGLConfig result = null;
    // Only distances below 1000 can be chosen; if none qualifies the result is null and
    // chooseConfig throws.
    int cfgVal = 1000;

    for (EGLConfig config : configs) {
      int depth = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
      int stencil = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
      if ((depth < this.depthSize) || (stencil < this.stencilSize)) {
        continue;
      }
      int r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
      int g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
      int b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
      int a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
      // Example: asking for 5,6,5,0, a config of 8,8,8,8 scores 3+2+3+8 = 16, while one of 5,6,5,0
      // scores 0 and wins; on equal scores the earlier config is kept.
      int distance = Math.abs(r - this.redSize) + Math.abs(g - this.greenSize) + Math.abs(b - this.blueSize) + Math.abs(a - this.alphaSize);
      if (distance < cfgVal) {
        result = config;
        cfgVal = distance;
      }
    }
    return result;
  }
}
