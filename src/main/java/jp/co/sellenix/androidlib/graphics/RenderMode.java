/*
 * Modes RenderDevice checks to choose projection, RenderInfo and end-of-frame work.
 */
package jp.co.sellenix.androidlib.graphics;

public enum RenderMode {
  Normal,
  Draw3d,
  Offscreen,
}
