/*
 * Computes the scale and centering offsets that fit a logical canvas inside the screen while
 * keeping its aspect ratio, which RenderDevice uses to position drawing and letterbox bars.
 */
package jp.co.sellenix.androidlib.graphics;

import java.math.BigDecimal;
import java.math.RoundingMode;

import jp.co.sellenix.androidlib.util.LogUtil;

public class RenderInfo {
  public int offsetX;
  public int offsetY;
  public float scale;
  final RenderDevice owner;
  public RenderInfo(RenderDevice r) {
    owner = r;
    reset();
  }
  public void reset() {
    offsetY = 0;
    offsetX = 0;
    scale = 1.0f;
  }
  /**
   * Always false as written, so RenderDevice's scaling branches are not taken.
   */
  public boolean isActive() {
    return false;
  }
  public void computeRenderInfo(int logicalWidth, int logicalHeight, int screenWidth, int screenHeight) {
    // Zero or negative heights fall back to 480 so the ratios never divide by zero.
    if (logicalHeight <= 0) {
      logicalHeight = 480;
    }
    if (screenHeight <= 0) {
      screenHeight = 480;
    }
    // Scales by the relatively shorter screen side, rounds up to three decimals, then centers with
    // any odd leftover pixel added to the offset; e.g. 800x480 on 1280x800 gives scale 1.6, height
    // 768 and offsetY 16, and a 500 height over 480 rounds 1.0416666 up to 1.042.
    if ((float)screenWidth / screenHeight > (float)logicalWidth / logicalHeight) {
      scale = (float)screenHeight / logicalHeight;
      BigDecimal b = new BigDecimal(Float.toString(scale));
      b = b.setScale(3, RoundingMode.CEILING);
      scale = b.floatValue();
      int renderW = (int)(logicalWidth * scale);
      int renderH = (int)(logicalHeight * scale);
      LogUtil.debug("RenderDevice::setInfo  renderW = " + renderW + ",renderH = " + renderH);
      offsetX = (screenWidth - renderW) / 2 + (screenWidth - renderW) % 2;
      offsetY = (screenHeight - renderH) / 2 + (screenHeight - renderH) % 2;
    } else {
      scale = (float)screenWidth / logicalWidth;
      BigDecimal b = new BigDecimal(Float.toString(scale));
      b = b.setScale(3, RoundingMode.CEILING);
      scale = b.floatValue();
      int renderW = (int)(logicalWidth * scale);
      int renderH = (int)(logicalHeight * scale);
      LogUtil.debug("RenderDevice::setInfo  renderH = " + renderH + ",renderW = " + renderW);
      offsetX = (screenWidth - renderW) / 2 + (screenWidth - renderW) % 2;
      offsetY = (screenHeight - renderH) / 2 + (screenHeight - renderH) % 2;
    }
    LogUtil.debug("RenderDevice::fixRenderInfo (" + logicalWidth + "," + logicalHeight + ") => (" + 
      screenWidth + "," + screenHeight + ") : off_x = " + offsetX + ", off_y = " + offsetY + ", scale = " + scale
      );
  }
}
