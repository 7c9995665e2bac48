/*
 * Manages per-frame OpenGL ES setup for a 2D renderer that fits a logical canvas onto the physical
 * screen. setScreenSize and setLogicalSize store the sizes and recompute a RenderInfo holding
 * centering offsets and scale; setScreenSize with a live GL also resets viewport, projection and
 * fixed-function state. Each frame calls beginFrame first, which clears and installs the
 * projection, and endScene last, which unbinds state, optionally redraws the frame through a
 * scaled overlay, draws black bars over unused screen area and waits for GL. Buffer objects for
 * the bars are created lazily per GL instance and uploaded only when marked dirty.
 */
package jp.co.sellenix.androidlib.graphics;

import android.opengl.GLES10;
import android.opengl.GLES11;
import android.opengl.GLU;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import jp.co.sellenix.androidlib.util.LogUtil;

public class RenderDevice {
  /**
   * Offsets and scale for the current logical and screen sizes; swapped out briefly for
   * offscreenInfo inside endScene.
   */
  private RenderInfo renderInfo;
  /**
   * Never recomputed here, so it keeps the reset values of zero offsets and scale 1.
   */
  private RenderInfo offscreenInfo;
  private int logicalWidth;
  private int logicalHeight;
  private int screenWidth;
  private int screenHeight;
  private float clearRed, clearGreen, clearBlue;
  /**
   * Extra scale multiplied into the projection by beginFrame; 1 leaves it unchanged.
   */
  private float scaleX = 1.0f, scaleY = 1.0f;
  private float[] modelMatrix = new float[16];
  /**
   * GL instance the names in vertexBufferIds were generated for; a different instance triggers new
   * names.
   */
  private GL10 currentGl = null;
  /**
   * Buffer names: index 0 holds bar colors, 1 bar positions, 2 triangle indices; 0 means not
   * generated yet.
   */
  private int[] vertexBufferIds = new int[3];
  /**
   * True when the bar geometry must be uploaded again by the next drawBorders.
   */
  private boolean buffersDirty = false;
  private int[] tempBufferIds = new int[1];
  private RenderMode renderMode;
  private RenderMode drawMode;
  private Texture scaleTexture = null;
  private Texture spareTexture = null;
  private Sprite scaleOverlay = null;
  /**
   * Result array for getClearColor, overwritten on every call.
   */
  private int colorOut[] = new int[3];
  
  /**
   * Pixels by which the bars reach past the screen edges.
   */
  final float margin = 50f;
  /**
   * One opaque black RGBA color for each of the eight bar vertices.
   */
  final float[] colorVertices = {
    0f, 0f, 0f, 1f,
    0f, 0f, 0f, 1f,
    0f, 0f, 0f, 1f,
    0f, 0f, 0f, 1f,
    0f, 0f, 0f, 1f,
    0f, 0f, 0f, 1f,
    0f, 0f, 0f, 1f,
    0f, 0f, 0f, 1f,
  };
  /**
   * Two quads as four triangles: vertices 0-3 form the first bar and 4-7 the second, giving the 12
   * indices drawn.
   */
  final byte[] orderNumbers = {
    0, 1, 2,
    2, 1, 3,
    4, 5, 6,
    6, 5, 7,
  };
  
  /**
   * Starts with an 800x480 canvas on an 854x480 screen, which gives renderInfo offsetX 27 and
   * scale 1; zero buffer ids make ensureBuffers generate names on the first frame.
   */
  public RenderDevice() {
    renderInfo = new RenderInfo(this);
    offscreenInfo = new RenderInfo(this);
    
    spareTexture = null;
    
    logicalWidth = 800;
    logicalHeight = 480;
    
    screenWidth  = 854;
    screenHeight = 480;
    
    updateRenderInfo();
    
    clearRed = clearGreen = clearBlue = 0.0f;
    currentGl = null;
    for (int i = 0; i < vertexBufferIds.length; i++) {
      vertexBufferIds[i] = 0;
    }
    buffersDirty = true;
    for (int i = 0; i < tempBufferIds.length; i++) {
      tempBufferIds[i] = 0;
    }
    renderMode = RenderMode.Normal;
    drawMode   = RenderMode.Normal;
    
    
  }
  /**
   * Generates the three names when the GL instance changes or none exist, and marks data dirty
   * because new names hold no data.
   */
  private void ensureBuffers(GL10 gl) {
    if (currentGl != gl || vertexBufferIds[0] == 0) {
      GLES11.glGenBuffers(vertexBufferIds.length, vertexBufferIds, 0);
      buffersDirty = true;
    }
    currentGl = gl;
  }
  /**
   * The gl argument is not used; only the flag is set, so the next bar draw uploads geometry built
   * from the new sizes.
   */
  private void markDirty(GL10 gl) {
    buffersDirty = true;
  }
  /**
   * Draws black bars in screen coordinates over the areas outside the centered canvas, only when
   * an offset is positive and gl is non-null.
   */
  private void drawBorders(GL10 gl) {
    if ((this.renderInfo.offsetX > 0 || this.renderInfo.offsetY > 0) && gl != null) {
      gl.glMatrixMode(GL10.GL_MODELVIEW);
      gl.glLoadIdentity();
      
      // Flat shading with texturing and blending off so the bars come out solid opaque black.
      gl.glShadeModel(GL10.GL_FLAT);
      
      gl.glDisable(GL10.GL_LINE_SMOOTH);
      gl.glDisable(GL10.GL_POINT_SMOOTH);
      GlStateCache.setTextureEnabled(false);
      GlStateCache.setColorArrayEnabled(true);
      GlStateCache.setVertexArrayEnabled(true);
      GlStateCache.setBlendEnabled(false);
      GlStateCache.setBlendMode(BlendMode.One);
      if (this.renderInfo.offsetX > 0) {
        // Drawn canvas width truncated to whole pixels, the same way RenderInfo computes it.
        float renderW = (int)(logicalWidth * renderInfo.scale);
        // Left bar spans -margin to offsetX, right bar from the canvas right edge to past the
        // screen; e.g. offsetX 27, width 800 on an 854 screen gives x -50..27 and 826..904.
        float vertices[] = {
          -margin,              -margin,               
          -margin,              screenHeight + margin, 
          renderInfo.offsetX,   -margin,               
          renderInfo.offsetX,   screenHeight + margin, 
          renderInfo.offsetX + renderW - 1, -margin,               
          renderW + renderInfo.offsetX - 1, screenHeight + margin, 
          screenWidth + margin, -margin,               
          screenWidth + margin, screenHeight + margin, 
        };
        // Upload happens only after a size change or new buffer names; otherwise the stored
        // geometry is reused and this array is not sent.
        if (buffersDirty) {
          GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, vertexBufferIds[0]);
          GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, 
            colorVertices.length * 4, 
            BufferPool.getFloatBuffer(colorVertices), 
            GLES11.GL_STATIC_DRAW);
          GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, vertexBufferIds[1]);
          GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, 
            vertices.length * 4, 
            BufferPool.getFloatBufferAlt(vertices), 
            GLES11.GL_STATIC_DRAW);
          GLES11.glBindBuffer(GLES11.GL_ELEMENT_ARRAY_BUFFER, vertexBufferIds[2]);
          GLES11.glBufferData(GLES11.GL_ELEMENT_ARRAY_BUFFER, 
            orderNumbers.length, 
            BufferPool.getByteBuffer(orderNumbers), 
            GLES11.GL_STATIC_DRAW);
          buffersDirty = false;
        }
        GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, vertexBufferIds[0]);
        GLES11.glColorPointer(4, GL10.GL_FLOAT, 0, 0);
        GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, vertexBufferIds[1]);
        GLES11.glVertexPointer(2, GL10.GL_FLOAT, 0, 0);
        GLES11.glBindBuffer(GLES11.GL_ELEMENT_ARRAY_BUFFER, vertexBufferIds[2]);
        // The 12 byte indices in buffer 2 draw both quads in one call.
        GLES11.glDrawElements(GL10.GL_TRIANGLES, 12, GL10.GL_UNSIGNED_BYTE, 0);
        // Unbinding lets later client-array draws read from memory instead of these buffers.
        GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
        GLES11.glBindBuffer(GLES11.GL_ELEMENT_ARRAY_BUFFER, 0);
      }
      if (this.renderInfo.offsetY > 0) {
        float renderH = (int)(logicalHeight * renderInfo.scale);
        // Top bar spans -margin to offsetY, bottom bar from the canvas bottom edge to past the
        // screen, both across the full width plus margins.
        float vertices[] = {
          -margin, -margin,             
          -margin, renderInfo.offsetY,  
          screenWidth + margin, -margin,             
          screenWidth + margin, renderInfo.offsetY,  
          -margin, renderInfo.offsetY + renderH - 1,
          -margin, screenHeight + margin,
          screenWidth + margin, renderH + renderInfo.offsetY - 1,
          screenWidth + margin, screenHeight + margin,
        };
        if (buffersDirty) {
          GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, vertexBufferIds[0]);
          GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, 
            colorVertices.length * 4, 
            BufferPool.getFloatBuffer(colorVertices), 
            GLES11.GL_STATIC_DRAW);
          GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, vertexBufferIds[1]);
          GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, 
            vertices.length * 4, 
            BufferPool.getFloatBufferAlt(vertices), 
            GLES11.GL_STATIC_DRAW);
          GLES11.glBindBuffer(GLES11.GL_ELEMENT_ARRAY_BUFFER, vertexBufferIds[2]);
          GLES11.glBufferData(GLES11.GL_ELEMENT_ARRAY_BUFFER, 
            orderNumbers.length, 
            BufferPool.getByteBuffer(orderNumbers), 
            GLES11.GL_STATIC_DRAW);
          buffersDirty = false;
        }
        GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, vertexBufferIds[0]);
        GLES11.glColorPointer(4, GL10.GL_FLOAT, 0, 0);
        GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, vertexBufferIds[1]);
        GLES11.glVertexPointer(2, GL10.GL_FLOAT, 0, 0);
        GLES11.glBindBuffer(GLES11.GL_ELEMENT_ARRAY_BUFFER, vertexBufferIds[2]);
        GLES11.glDrawElements(GL10.GL_TRIANGLES, 12, GL10.GL_UNSIGNED_BYTE, 0);
      }
      GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
      GLES11.glBindBuffer(GLES11.GL_ELEMENT_ARRAY_BUFFER, 0);
    }
    
  }
  synchronized private void updateRenderInfo() {
    renderInfo.computeRenderInfo(logicalWidth, logicalHeight, screenWidth, screenHeight);
  }
  
  /*
   * process for begin of frame rendering.
   * @param gl OpenGL ES instance.
   * @return true : rendering ready, false : not ready.
   * @see jp.co.sellenix.androidlib.graphics.RenderDevice#endScene(GL10)
   */
  public boolean beginFrame(GL10 gl) {
    // No GL instance means nothing is touched and the frame is reported not ready.
    if (gl == null) {
      return false;
    }
    
    ensureBuffers(gl);
    
    // clear color, depth.
    gl.glClearColor(clearRed, clearGreen, clearBlue, 1.0f);
    gl.glClearDepthf(0.0f);
    // Alpha writes are on only for the clear, so alpha becomes 1, then switched off below so later
    // drawing keeps destination alpha at 1.
    gl.glColorMask(true, true, true, true);
    gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
    
    gl.glColorMask(true, true, true, false);
    
    GlStateCache.setBlendEnabled(true);
    GlStateCache.setBlendMode(BlendMode.Normal);
    
    int lastW = screenWidth;
    int lastH = screenHeight;
    
    // set orthogonal projection to draw sprites.
    gl.glMatrixMode(GL10.GL_PROJECTION);
    gl.glLoadIdentity();
    // Offscreen or scaling rendering uses a bottom-left origin; otherwise y runs down from the
    // top-left, and Draw3d adds a -1000..1000 depth range.
    if (getRenderMode() == RenderMode.Offscreen || this.renderInfo.isActive()) {
      GLU.gluOrtho2D(gl, 0, lastW, 0, lastH);
    } else {
      if (getDrawMode() == RenderMode.Draw3d) {
        gl.glOrthof(0, lastW, lastH, 0, -1000, 1000);
      } else {
        GLU.gluOrtho2D(gl, 0, lastW, lastH, 0);
      }
    }
    Matrix.setIdentityM(modelMatrix, 0);
    // The projection is multiplied by scaleX/scaleY, so with scale 2 a point at x 100 lands at
    // screen x 200.
    Matrix.scaleM(modelMatrix, 0, scaleX, scaleY, 1.0f);
    gl.glMultMatrixf(modelMatrix, 0);
    
    
    
    // The viewport covers the whole screen, not just the canvas region.
    gl.glViewport(0, 0, lastW, lastH);
    
    gl.glMatrixMode(GL10.GL_MODELVIEW);
    gl.glLoadIdentity();
    
    GlStateCache.setColorArrayEnabled(true);
    GlStateCache.setVertexArrayEnabled(true);
    
    return true;
  }
  /**
   * Must run after all scene drawing, since it draws bars over the frame and, when scaling, reads
   * the frame back.
   */
  public void endScene(GL10 gl) {
    if (gl != null) {
      ensureBuffers(gl);
      // Texturing, texture-coord arrays, texture binding and buffer bindings are reset so the
      // following draws start from known state.
      GlStateCache.setTextureEnabled(false);
      GlStateCache.setTexCoordArrayEnabled(false);
      Texture.resetBinding(gl);
      GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
      GLES11.glBindBuffer(GLES11.GL_ELEMENT_ARRAY_BUFFER, 0);
      if (renderMode != RenderMode.Offscreen) {
        // need scaling ?
        if (renderInfo.isActive()) {
          long start = System.nanoTime();
          int w = logicalWidth;
          int h = logicalHeight;
          ByteBuffer buffer = BufferPool.getOffscreenByteBuffer2(w, h);
          GLES10.glReadPixels(0, 0, w, h, GLES10.GL_RGBA, GLES10.GL_UNSIGNED_BYTE, buffer);
          buffer.position(0);
          scaleTexture.bind(gl);
          GLES10.glTexSubImage2D(GLES10.GL_TEXTURE_2D, 0, 0, 0, w, h, GLES10.GL_RGBA, GLES10.GL_UNSIGNED_BYTE, buffer);
          gl.glClearColor(clearRed, clearGreen, clearBlue, 1.0f);
          gl.glClearDepthf(0.0f);
          gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
          // While the overlay draws, getRenderInfo reports offscreenInfo's zero offsets and scale
          // 1; the original is restored right after.
          RenderInfo temp = renderInfo;
          renderInfo = offscreenInfo;
          int lastW = screenWidth;
          int lastH = screenHeight;
          
          // set orthogonal projection to draw sprites.
          gl.glMatrixMode(GL10.GL_PROJECTION);
          gl.glLoadIdentity();
          GLU.gluOrtho2D(gl, 0, lastW, lastH, 0);
          gl.glViewport(0, 0, lastW, lastH);
          scaleOverlay.onLoad();
          scaleOverlay.draw(gl);
          renderInfo = temp;
          LogUtil.debug("RenderDevice::endScene scale draw " + TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start) + "ms");
        }
        // Bars go last so they cover anything drawn outside the canvas.
        drawBorders(gl);
      }
      
      // Blocks until every queued GL command has completed.
      gl.glFinish();
    }
  }
  /**
   * Read by beginFrame, where Draw3d selects the projection with a depth range.
   */
  public void setDrawMode(RenderMode mode) {
    drawMode = mode;
  }
  /**
   * Offscreen switches getRenderInfo to offscreenInfo, gives a bottom-up projection and skips
   * scaling and bars in endScene.
   */
  public void setRenderMode(RenderMode mode) {
    renderMode = mode;
  }
  public RenderMode getRenderMode() {
    return renderMode;
  }
  public RenderMode getDrawMode() {
    return drawMode;
  }
  public void setClearColor(float r, float g, float b) {
    if (this.clearRed != r || this.clearGreen != g || this.clearBlue != b) {
      this.clearRed   = r;
      this.clearGreen = g;
      this.clearBlue  = b;
    }
  }
  /**
   * Clamps each channel to 0..255 and then maps it to 0..1; e.g. 300 becomes 1.0 and -5 becomes 0.
   */
  public void setClearColorRgb(int r, int g, int b) {
    if (r > 255) { r = 255; }
    if (r < 0)   { r = 0; }
    if (g > 255) { g = 255; }
    if (g < 0)   { g = 0; }
    if (b > 255) { b = 255; }
    if (b < 0)   { b = 0; }
    setClearColor(r / 255f, g / 255f, b / 255f);
  }
  public int getScreenWidth() {
    return screenWidth;
  }
  public int getScreenHeight() {
    return screenHeight;
  }
  public int getLogicalWidth() {
    return logicalWidth;
  }
  public int getLogicalHeight() {
    return logicalHeight;
  }
  public void setLogicalSize(int width, int height) {
    // No GL is needed because markDirty ignores it; the bars are rebuilt on the next drawBorders.
    setLogicalSize(null, width, height);
  }
  public void setLogicalSize(GL10 gl, int width, int height) {
    markDirty(gl);
    logicalWidth = width;
    logicalHeight = height;
    updateRenderInfo();
  }
  /**
   * set viewport size for render target.
   * @param gl
   * @param width
   * @param height
   * @see GL10
   */
  public void setScreenSize(GL10 gl, int width, int height) {
    // Sizes and RenderInfo update even when gl is null; GL state and scaling resources are rebuilt
    // only with a live instance.
    markDirty(gl);
    screenWidth  = width;
    screenHeight = height;
    updateRenderInfo();
    if (gl != null) {
      
      // Full-screen viewport and scissor with a top-left-origin 2D projection; lighting, culling,
      // depth and stencil tests are then turned off.
      gl.glViewport(0, 0, width, height);
      gl.glScissor(0, 0, width, height);
      
      gl.glMatrixMode(GL10.GL_PROJECTION);
      gl.glLoadIdentity();
      GLU.gluOrtho2D(gl, 0, width, height, 0);
      gl.glMatrixMode(GL10.GL_MODELVIEW);
      gl.glLoadIdentity();
      
      gl.glDisable(GL10.GL_LIGHTING);
      gl.glDisable(GL10.GL_CULL_FACE);
      gl.glDisable(GL10.GL_DEPTH_TEST);
      gl.glDisable(GL10.GL_STENCIL_TEST);
      
      gl.glShadeModel(GL10.GL_SMOOTH);
      gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
      
      // Old scaling resources are released before being replaced, so each resize keeps at most one
      // texture and one overlay.
      if (scaleOverlay != null) {
        scaleOverlay.destroy();
      }
      if (scaleTexture != null) {
        scaleTexture.release();
      }
      
      // Without scaling both stay null; otherwise a logical-size texture receives the frame in
      // endScene and a sprite draws it at renderInfo's offset, with the scale multiplied by 100,
      // e.g. 1.6 becomes 160.
      if (!this.renderInfo.isActive()) {
        scaleOverlay = null;
        scaleTexture = null;
      } else {
        int w = logicalWidth;
        int h = logicalHeight;
        scaleTexture = new Texture();
        scaleTexture.createEmpty(gl, w, h);
        scaleOverlay = new Sprite();
        scaleOverlay.initTexture(scaleTexture, 0x7ffffff);
        scaleOverlay.setOffset(renderInfo.offsetX, renderInfo.offsetY);
        scaleOverlay.setPivot(0, 0);
        scaleOverlay.setScale(renderInfo.scale * 100.0f);
      }
      
      
      LogUtil.debug("done Open GL Setting. viewport etc");
    }
  }
  public RenderInfo getRenderInfo() {
    // Offscreen mode reports offscreenInfo; the other modes report the letterbox computation.
    return renderMode == RenderMode.Offscreen ? offscreenInfo : renderInfo;
  }
  public final float getScaleX() {
    return scaleX;
  }
  public final float getScaleY() {
    return scaleY;
  }
  public final void setScale(float x, float y) {
    scaleX = x;
    scaleY = y;
  }
  public int[] getClearColor() {
    // Converting back truncates, so 0.5 gives 127; callers should copy the array before calling
    // again.
    colorOut[0] = (int)(clearRed * 255f);
    colorOut[1] = (int)(clearGreen * 255f);
    colorOut[2] = (int)(clearBlue * 255f);
    return colorOut;
  }
}
