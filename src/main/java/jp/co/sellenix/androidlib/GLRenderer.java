/*
 * Renderer that drives EngineCore from the GL callbacks. onSurfaceCreated2 stores the GL object
 * and resets the GL state cache. onSurfaceChanged2 sets the screen size and, in debug mode,
 * rebuilds a text overlay. onDrawFrame renders through EngineCore.drawFrame, then counts frames to
 * publish a frame rate once per second.
 */
package jp.co.sellenix.androidlib;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.sellenix.androidlib.graphics.GlStateCache;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.TextArea;
import jp.co.sellenix.androidlib.util.LogUtil;

public class GLRenderer implements Renderer {

  public boolean frameRendered = false;
  int frameCounter = 0;
  long lastFpsTime = System.currentTimeMillis();
  int fps = 0;

  GLSurfaceView surfaceView;
  /**
   * Static, so one overlay is shared by all renderers and replaced on each surface change.
   */
  private static TextArea overlay = null;

  public GLRenderer(GLSurfaceView surfaceView) {
    setSurfaceView(surfaceView);
  }

  @Override
  public void onDrawFrame(GL10 gl) {
    EngineCore.drawFrame(gl);
    frameRendered = true;
    long currentTime = System.currentTimeMillis();
    //--------------//
    //FPS計算.ここから//
    //--------------//
    if (frameCounter < Long.MAX_VALUE) {
      frameCounter++;
    } else {
      frameCounter = 0;
    }
    // Frames are counted until 1000 ms have passed since lastFpsTime; e.g. 60 frames counted when
    // 1003 ms have elapsed give an fps of 60, then the count restarts.
    if (currentTime - lastFpsTime >= 1000) {
      lastFpsTime = currentTime;
      fps = frameCounter;
      frameCounter = 0;
      EngineCore.fps = fps;
      if (EngineCore.fpsLogging) {
        String msg = "FPS (" + fps + ") FrameCount(" + EngineCore.frameCount + ") SpriteNum(" + EngineCore.spriteManager.getDrawnCount()
                + ") Max SpriteVBO(" + Sprite.maxBufferId + ") UseJavaHeap("
                + DeviceInfo.getMemoryUsagePercent() + "%) OS_UI:" + EngineCore.isUiBusy();
        LogUtil.debug(msg);
      }
      // Once a second the overlay is refreshed with the engine's debug message.
      if (null != overlay) {
        overlay.setText(jp.co.sellenix.advsys.AdvEngine.debugMessage);
        overlay.setAlpha(255);
        overlay.setEnabled(true);
      }
    }
    //--------------//
    //FPS計算.ここまで//
    //--------------//
  }

  @Override
  public void onSurfaceChanged2(GL10 gl, int width, int height) {
    LogUtil.debug("GLRender::onSurfaceChanged(" + width + ", " + height + ")");
    EngineCore.viewport.setScreenSize(gl, width, height);
    GlStateCache.reset(gl);
    // The previous overlay is destroyed first, so a surface change leaves at most one. A new one
    // is made only in debug mode, covering the logical screen size.
    if (null != overlay) {
      overlay.destroy();
    }
    overlay = null;
    if (true == EngineCore.debugMode) {
      int baseWidth = EngineCore.viewport.getLogicalWidth();
      int baseHeight = EngineCore.viewport.getLogicalHeight();
      overlay = new TextArea(24, 0, 0, baseWidth * 1, baseHeight * 1, 64);
      overlay.setText("[center]ＤｅｂｕｇＭｏｄｅ[/center]");
      overlay.setAlpha(255);
      overlay.setEnabled(true);
    }
  }

  @Override
  public void onSurfaceCreated2(GL10 gl, EGLConfig config) {
    LogUtil.debug("GLRender::onSurfaceCreated(.....)");
    EngineCore.gl = gl;
    GlStateCache.reset(gl);

    String msg = gl.glGetString(GL10.GL_EXTENSIONS);
    LogUtil.debug(msg);
  }

  public void setSurfaceView(GLSurfaceView surfaceView) {
    this.surfaceView = surfaceView;
  }
}
