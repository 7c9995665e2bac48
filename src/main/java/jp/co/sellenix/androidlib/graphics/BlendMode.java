package jp.co.sellenix.androidlib.graphics;

/**
 * ブレンドモード。{@link GlStateCache#setBlendMode(BlendMode)} で glBlendFunc に変換される。
 * None is the reset state, so the next mode set always reaches GL.
 */
public enum BlendMode {
  None,
  Normal,
  Add,
  One,
}
