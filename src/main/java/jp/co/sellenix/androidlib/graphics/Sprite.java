/*
 * Draws a rectangular sprite through one OpenGL ES 1.1 vertex buffer, either as a plain colored
 * quad or as one quad per texture region. Setters write to a live state and set dirty bits: 0x0001
 * for color, 0x0002 for clip and frame geometry, 0x0004 for the transform. onLoad copies the live
 * state into a saved state, and draw reads only the saved state, so changes appear only after a
 * snapshot. draw calls uploadGeometry, which rebuilds the transform on every call and rewrites
 * only the dirty parts of the buffer, then issues one triangle strip per frame. release3 hands
 * buffer deletion to the surface view's queue.
 */
package jp.co.sellenix.androidlib.graphics;

import android.opengl.GLES11;
import android.opengl.Matrix;

import java.util.Stack;

import javax.microedition.khronos.opengles.GL10;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.util.LogUtil;

public class Sprite extends RenderObject {
  /**
   * Largest absolute buffer id generated by any Sprite so far; shared by all instances and only
   * ever raised.
   */
  public static int maxBufferId;
  
  /**
   * Buffer object id for this sprite; 0 means no buffer exists and the next upload must create
   * one.
   */
  private int vboId;
  /**
   * Context the buffer was created in; uploadGeometry compares it with the context it is given to
   * detect a context change.
   */
  private GL10 gl = null;

  private BlendMode blendMode;

  /**
   * Live state written by the setters; uploadGeometry and draw never read it directly.
   */
  private volatile SpriteState state2 = new SpriteState();
  /**
   * Snapshot taken in onLoad and read by uploadGeometry; its dirty bits accumulate until an upload
   * clears them.
   */
  private volatile SpriteState savedState2 = new SpriteState();
  
  private Texture texture;
  /**
   * Full size of the texture, or the size given to initSize; setClip clamps the clip to these
   * bounds.
   */
  int width;
  int height;
  
  /**
   * Transform built from the saved state; drawMatrix is the same transform with the clip-to-frame
   * stretch added, and it is the matrix draw multiplies in.
   */
  private float[] modelMatrix = new float[16];
  private float[] drawMatrix = new float[16];
  
  /**
   * Texture regions covering the current clip, one quad each; null for an untextured sprite, which
   * draws a single quad.
   */
  private TileRegion[] frames = null;
  
  /**
   * Deletion tasks reused across all sprites, guarded by synchronizing on the stack itself.
   */
  private static Stack commandPool = new Stack();
  
  private boolean initialize(int width, int height, Texture texture,
      int drawOrder) {
    reset();

    // The draw order is stored through setBufferSize, and SpriteManager sorts by it.
    setBufferSize(drawOrder);
    setOffset(0, 0);

    // With a texture, the full size comes from the texture and the sprite is locked; otherwise the
    // passed size is used.
    if (texture == null) {
      this.width = width;
      this.height = height;
      setLocked(false);
    } else {
      this.width = texture.getWidth();
      this.height = texture.getHeight();
      setLocked(true);
    }
    setFrameSize(width, height);
    setClip(0, 0, width, height);
    setColor(255, 255, 255, 255);
    setScale(100f);
    setRotationX(0);
    setRotationY(0);
    setRotation(0);
    // The pivot starts at the center, so 64x48 gives a pivot of 32,24.
    setPivot(width/2, height/2);
    Matrix.setIdentityM(drawMatrix, 0);
    Matrix.setIdentityM(modelMatrix, 0);
    // Setting every dirty bit forces the first upload to write colors, geometry and the transform.
    state2.dirtyFlags = 0x7fff;
    this.texture = texture;
    acquire();
    return true;
  }
    
  /**
   * Rebuilds both matrices from the saved state on every call, writes geometry when bit 0x0002 is
   * set and writes colors when bit 0x0001 is set. The buffer holds 16 color floats (64 bytes)
   * first, then for each frame 32 bytes of vertex positions followed by 32 bytes of texture
   * coordinates.
   */
  private boolean uploadGeometry(GL10 gl2) {
    
    // In another context the old id means nothing, so it is dropped without a delete call, and
    // colors and geometry are marked so that a new buffer is built and filled.
    if((gl != null) && (gl != gl2) && (vboId != 0)) {
      // Context switch
      vboId = 0;
      gl = null;
      savedState2.dirtyFlags |= 0x0003;
    }
    
    Matrix.setIdentityM(modelMatrix, 0);
    float uvScaleX = 1.0f;
    float uvScaleY = 1.0f;
    
    RenderInfo renderInfo = EngineCore.viewport.getRenderInfo();
    // Only textured sprites get the stretch. clip.right and clip.bottom hold the clip's width and
    // height here, so a frame width of 64 with a clip width of 32 gives uvScaleX 2.
    if(texture != null) {
      if(savedState2.clip.right > 0) {
        uvScaleX  = (float) savedState2.frameWidth / (float) savedState2.clip.right;
      }
      if(savedState2.clip.bottom > 0) {
        uvScaleY  = (float) savedState2.frameHeight / (float) savedState2.clip.bottom;
      }
    }
    
    // Read from the last call backwards, vertices are moved by minus the pivot, rotated, scaled by
    // scale/100, moved back by the pivot, scaled to the viewport and then placed at offset plus
    // anchor in viewport units. Rotation and scaling therefore happen about the pivot; for
    // example, a scale of 50 halves the quad around it.
    Matrix.translateM(modelMatrix, 0,
        (savedState2.offsetX+savedState2.anchorX) * renderInfo.scale + renderInfo.offsetX,
        (savedState2.offsetY+savedState2.anchorY) * renderInfo.scale + renderInfo.offsetY,
        0);
    Matrix.scaleM(modelMatrix, 0, renderInfo.scale, renderInfo.scale, 1.0f);
    Matrix.translateM(modelMatrix, 0, savedState2.pivotX, savedState2.pivotY, 0);
    Matrix.scaleM(modelMatrix, 0, savedState2.scaleX / 100.0f, savedState2.scaleY / 100.0f, 1.0f);
    // Only one axis is applied: Z wins over X, and X wins over Y, when several are non-zero.
    if(savedState2.rotationZ != 0) {
      Matrix.rotateM(modelMatrix, 0, savedState2.rotationZ, 0, 0, 1);
    } else if(savedState2.rotationX != 0) {
      Matrix.rotateM(modelMatrix, 0, savedState2.rotationX, 1, 0, 0);
    } else if(savedState2.rotationY != 0) {
      Matrix.rotateM(modelMatrix, 0, savedState2.rotationY, 0, 1, 0);
    }
    Matrix.translateM(modelMatrix, 0, -savedState2.pivotX, -savedState2.pivotY, 0);
    
    // modelMatrix keeps the unstretched transform; only drawMatrix gets the stretch.
    System.arraycopy(modelMatrix, 0, drawMatrix, 0, drawMatrix.length);
    Matrix.scaleM(drawMatrix, 0, uvScaleX, uvScaleY, 1.0f);
    
    // The transform bit can be cleared without a check because both matrices were just rebuilt.
    savedState2.dirtyFlags &= (~0x0004);

    // Clip UVs and vertices has changed.
    boolean buffersMapped = false;
    if((savedState2.dirtyFlags & 0x0002) != 0) {
      int oldFrameCount = 0;
      if(frames != null) {
        oldFrameCount = frames.length;
      }
      int frameCount = 0;
      if(texture == null) {
        frames = null;
        frameCount = 1;
      } else {
        frames = texture.getRegions(
            savedState2.clip.left, savedState2.clip.top,
            savedState2.clip.right, savedState2.clip.bottom);
        frameCount = frames.length;
      }
      // A new buffer is needed when none exists or the frame count grew; a smaller count reuses
      // the bigger buffer. Colors are marked dirty because new storage holds no color data. For
      // example, 3 frames need 64 + 3*64 = 256 bytes.
      if((vboId == 0) || (oldFrameCount < frameCount)) {
        savedState2.dirtyFlags |= 0x0001;
        int[] identifier = BufferPool.getIntArray(1);
        if(vboId != 0) {
          identifier[0] = vboId;
          GLES11.glDeleteBuffers(1, identifier, 0);
          vboId = 0;
        }
        GLES11.glGenBuffers(1, identifier, 0);
        vboId = identifier[0];
        gl = gl2;
        if(Math.abs(vboId) > Sprite.maxBufferId) {
          Sprite.maxBufferId = Math.abs(vboId);
        }
        GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, vboId);
        buffersMapped = true;
        // Allocate color, vertex and texture buffers in OpenGL memory.
        GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER,
            16*4 + frameCount*(4*2*4)*2, // colors + per frame vertices and texture coordinates
            null, GLES11.GL_DYNAMIC_DRAW);
      }
      // Reached when buffer generation returned 0. Nothing is uploaded and the geometry bit stays
      // set, so the next upload tries again.
      if(vboId == 0) {
        LogUtil.error("FAILED create VBO for sprite");
      } else {

        if(!buffersMapped) {
          GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, vboId);
          buffersMapped = true;
        }
        
        // Calculate texture coordinates.
        float[] vertices = BufferPool.getZeroedFloatArrayAlt(8);
        float[] textures = BufferPool.getZeroedFloatArrayAlt2(8);
        // weight is the region count. With no regions, or an index past it, the code falls back to
        // one full-frame quad with texture coordinates from 0 to 1.
        int weight = (frames == null) ? 0 : frames.length;
        for(int i = 0; i < frameCount; i++) {
          boolean useDefaultTileRegionInfo = false;
          if(frames == null) {
            useDefaultTileRegionInfo = true;
          } else if(i >= weight) {
            useDefaultTileRegionInfo = true;
          }
          
          // The corner order (left,top), (left,bottom), (right,top), (right,bottom) fits a
          // four-vertex triangle strip.
          if(useDefaultTileRegionInfo) {
            // Set vertices.
            vertices[0] = 0.0f; vertices[1] = 0.0f;
            vertices[2] = 0.0f; vertices[3] = savedState2.frameHeight;
            vertices[4] = savedState2.frameWidth; vertices[5] = 0.0f;
            vertices[6] = savedState2.frameWidth; vertices[7] = savedState2.frameHeight;
            
            // Set textures.
            textures[0] = 0.0f; textures[1] = 0.0f;
            textures[2] = 0.0f; textures[3] = 1.0f;
            textures[4] = 1.0f; textures[5] = 0.0f;
            textures[6] = 1.0f; textures[7] = 1.0f;
          } else {
            // Region quads take their positions from frame.uv and their texture coordinates from
            // coords, read as left, top, right, bottom.
            TileRegion frame = frames[i];
            // Set vertices.
            vertices[0] = frame.uv.left; vertices[1] = frame.uv.top;
            vertices[2] = frame.uv.left; vertices[3] = frame.uv.bottom;
            vertices[4] = frame.uv.right; vertices[5] = frame.uv.top;
            vertices[6] = frame.uv.right; vertices[7] = frame.uv.bottom;
            
            // Set textures.
            textures[0] = frame.coords[0]; textures[1] = frame.coords[1];
            textures[2] = frame.coords[0]; textures[3] = frame.coords[3];
            textures[4] = frame.coords[2]; textures[5] = frame.coords[1];
            textures[6] = frame.coords[2]; textures[7] = frame.coords[3];
          }
          // Mirrored: each quad is flipped across the sprite's width and takes its texture
          // coordinates right to left, so the corner order stays the same.
          if(savedState2.mirrored) {
            // The flip width is the frame width for the default quad or the right edge of the last
            // region, so all regions mirror across the whole row. For example, a width of 100
            // turns a quad spanning 0 to 40 into one spanning 60 to 100.
            float width = useDefaultTileRegionInfo ? savedState2.frameWidth : frames[weight - 1].uv.right;
            float left = vertices[0];
            vertices[0] = vertices[2] = width - vertices[4];
            vertices[4] = vertices[6] = width - left;
            float u = textures[0];
            textures[0] = textures[2] = textures[4];
            textures[4] = textures[6] = u;
          }

          // Frame i's positions start at byte 64 + 64*i and its texture coordinates 32 bytes
          // later, which matches the pointer offsets in draw.
          GLES11.glBufferSubData(GLES11.GL_ARRAY_BUFFER, 16*4 + (4*2*4*2)*i, 4*2*4,
              BufferPool.getFloatBufferAlt(vertices));
          GLES11.glBufferSubData(GLES11.GL_ARRAY_BUFFER, 16*4 + (4*2*4*2)*i + 4*2*4, 4*2*4,
              BufferPool.getFloatBufferAlt2(textures));

          savedState2.dirtyFlags &= (~0x0002);
        }
      }
    }

    // Colors need a buffer; without one the bit stays set for a later upload.
    if(((savedState2.dirtyFlags & 0x0001) != 0) && (vboId != 0)) {
      float[] colors = BufferPool.getZeroedFloatArray(16);
      // Color buffer.
      if(!buffersMapped) {
        GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, vboId);
        buffersMapped = true;
      }
      // Channels are scaled from 0..255 to 0..1 (alpha 128 gives about 0.502) and repeated for all
      // four corners, so every frame quad shares one color.
      colors[0]  = (float) savedState2.red / 255.0f;
      colors[1]  = (float) savedState2.green / 255.0f;
      colors[2]  = (float) savedState2.blue / 255.0f;
      colors[3]  = (float) savedState2.alpha / 255.0f;
      colors[4]  = colors[0]; colors[5]  = colors[1];
      colors[6]  = colors[2]; colors[7]  = colors[3];
      colors[8]  = colors[0]; colors[9]  = colors[1];
      colors[10] = colors[2]; colors[11] = colors[3];
      colors[12] = colors[0]; colors[13] = colors[1];
      colors[14] = colors[2]; colors[15] = colors[3];
      GLES11.glBufferSubData(GLES11.GL_ARRAY_BUFFER, 0, 16*4,
          BufferPool.getFloatBuffer(colors));
      
      savedState2.dirtyFlags &= (~0x0001);
    }
    // Unbinds only when this call bound the buffer.
    if(buffersMapped) {
      GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
    }
    return true;
  }
  
  /**
   * The non-short-circuit & evaluates every operand. A delete task is queued only if a buffer
   * exists and the engine's current context is the one that created it; otherwise the id is simply
   * forgotten. In both cases the sprite ends with no buffer, no context and no regions.
   */
  private void release3() {
    boolean invokeOnAnotherThread =
      (vboId != 0) &
      ((EngineCore.glSurfaceView != null) &
      (EngineCore.gl != null)) &
      (EngineCore.gl == gl);
    
    if(invokeOnAnotherThread) {
      BufferDeleteTask task = null;
      // A task is popped from the shared pool under its lock, or created when the pool is empty;
      // setup hands the pool to the task.
      synchronized(commandPool) {
        if(commandPool.empty()) {
          task = new BufferDeleteTask();
        } else {
          task = (BufferDeleteTask) commandPool.pop();
        }
      }
      task.setup(gl, vboId, commandPool);
      EngineCore.glSurfaceView.queueEvent2(task);
    }
    frames = null;
    vboId = 0;
    gl = null;
  }
  
  /**
   * Starts outside the manager's list, with pendingRelease false, and with default state.
   */
  public Sprite() {
    pendingRelease = false;
    reset2();
  }

  @Override
  public void onDispose() {
    // release3 has to read vboId and gl before reset2 zeroes them.
    release3();
    reset2();
  }

  public int getX() {
    return state2.offsetX;
  }
  
  public int getY() {
    return state2.offsetY;
  }

  /**
   * Sets both axes to the same percent value; only a real change marks the transform dirty.
   */
  public void setScale(float scale) {
    if((state2.scaleX != scale) | (state2.scaleY != scale)) {
      state2.scaleX = scale;
      state2.scaleY = scale;
      state2.dirtyFlags |= 0x0004;
    }
  }
  
  public void setOffset(int x, int y) {
    if((state2.offsetX != x) | (state2.offsetY != y)) {
      state2.offsetX = x;
      state2.offsetY = y;
      state2.dirtyFlags |= 0x0004;
    }
  }
  
  /**
   * Clamps left and top into [0, full size] and shrinks width and height so the clip ends inside
   * the full size; with a full width of 100, setClip(90, 0, 30, 10) stores a width of 10.
   * clip.right and clip.bottom receive the width and height, not edges. A change also sets the
   * frame size to the clip size and marks geometry dirty.
   */
  public void setClip(int left, int top, int width, int height) {
    if(left < 0) {
      left = 0;
    }
    if(left > this.width) {
      left = this.width;
    }
    if(top < 0) {
      top = 0;
    }
    if(top > this.height) {
      top = this.height;
    }
    if(width < 0) {
      width = 0;
    }
    if(left + width > this.width) {
      width = this.width - left;
    }
    if(height < 0) {
      height = 0;
    }
    if(top + height > this.height) {
      height = this.height - top;
    }
    if((state2.clip.left != left) | (state2.clip.top != top) | (state2.clip.right != width) |
        (state2.clip.bottom != height)) {
      state2.clip.left = left;
      state2.clip.top = top;
      state2.clip.right = width;
      state2.clip.bottom = height;
      setFrameSize(width, height);
      state2.dirtyFlags |= 0x0002;
    }
  }
  
  /**
   * Zeroes the anchor through setSize; the offset set by setOffset is unchanged.
   */
  public void resetOffset() {
    setSize(0, 0);
  }

  /**
   * Nothing is drawn when no buffer could be made or the texture is not ready. Each frame quad
   * uses the shared colors at offset 0 and its own vertex offset, and the matrix push and pop keep
   * drawMatrix out of later draws.
   */
  @Override
  public void draw(GL10 gl) {
    uploadGeometry(gl);
    if(vboId == 0) {
      return;
    }
    if(texture != null) {
      if(!texture.isReady()) {
        return;
      }
    }
    
    gl.glPushMatrix();
    gl.glMultMatrixf(drawMatrix, 0);

    GlStateCache.setColorArrayEnabled(true);
    GlStateCache.setVertexArrayEnabled(true);
    
    // Bind color,
    GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, vboId);
    GLES11.glColorPointer(4, GLES11.GL_FLOAT, 0, 0);
    // Draw.
    int drawLoop = (frames == null) ? 1 : frames.length;
    for(int i = 0; i < drawLoop; i++) {
      // Bind vertices
      GLES11.glVertexPointer(2, GLES11.GL_FLOAT, 0, 16*4 + (2*4*4*2) * i);
      // Quads without a region, or every quad while the texture is not created, draw with
      // texturing off and show only the vertex color.
      boolean bindTextureNull = (frames == null) ? true : (i >= frames.length) ? true : false;
      if(texture != null) {
        if(!texture.isCreated()) {
          bindTextureNull = true;
        }
      }
      
      if(bindTextureNull) {
        GlStateCache.setTextureEnabled(false);
        GlStateCache.setTexCoordArrayEnabled(false);
      } else {
        TileRegion frame = frames[i];
        // Each region binds its own tile, chosen by column and row, before its quad is drawn.
        texture.bind(gl, frame.col, frame.row);
        GlStateCache.setTextureEnabled(true);
        GlStateCache.setTexCoordArrayEnabled(true);
        // Bind textures.
        GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, 16*4 + (2*4*4*2) * i + 4*2*4);
      }

      GlStateCache.setBlendMode(blendMode);
      GLES11.glDrawArrays(GLES11.GL_TRIANGLE_STRIP, 0, 4);
    }
    gl.glPopMatrix();
  }
  
  /**
   * rect.right and rect.bottom are passed on as the width and height.
   */
  public void setClip(IntRect rect) {
    setClip(rect.left, rect.top, rect.right, rect.bottom);
  }
  
  public void setBlendMode(BlendMode blendMode) {
    this.blendMode = blendMode;
  }
  
  /**
   * Sets up an untextured sprite of the given size; drawOrder becomes the manager's sort key.
   */
  public boolean initSize(int width, int height, int drawOrder) {
    return initialize(width, height, null, drawOrder);
  }
  
  /**
   * Takes the size from the texture, so texture must not be null.
   */
  public boolean initTexture(Texture texture, int drawOrder) {
    return initialize(texture.getWidth(), texture.getHeight(), texture, drawOrder);
  }

  /**
   * copyFrom ORs the live dirty bits into the saved ones and zeroes the live bits, so changes made
   * between snapshots add up until uploadGeometry writes them.
   */
  @Override
  public void onLoad() {
    // Copy the live state into the saved state.
    savedState2.copyFrom(state2);
  }

  public void setScaleX(float scale) {
    if(state2.scaleX != scale) {
      state2.scaleX = scale;
      state2.dirtyFlags |= 0x0004;
    }
  }
  
  public void setX(int x) {
    setOffset(x, state2.offsetY);
  }
  
  /**
   * Sets the anchor, which the upload adds to the offset before scaling to the viewport.
   */
  public void setSize(int anchorX, int anchorY) {
    SpriteState local = state2;
    if((local.anchorX != anchorX) | (local.anchorY != anchorY)) {
      local.anchorX = anchorX;
      local.anchorY = anchorY;
      local.dirtyFlags |= 0x0004;
    }
  }
    
  public void setRgb(int red, int green, int blue) {
    setColor(red, green, blue, state2.alpha);
  }
  
  /**
   * Each channel is clamped to 0..255, so 300 becomes 255 and -5 becomes 0; a change marks colors
   * dirty.
   */
  public void setColor(int red, int green, int blue, int alpha) {
    if(red < 0) {
      red = 0;
    }
    if(red > 255) {
      red = 255;
    }
    if(green < 0) {
      green = 0;
    }
    if(green > 255) {
      green = 255;
    }
    if(blue < 0) {
      blue = 0;
    }
    if(blue > 255) {
      blue = 255;
    }
    if(alpha < 0) {
      alpha = 0;
    }
    if(alpha > 255) {
      alpha = 255;
    }
    if((state2.red != red) | (state2.green != green) | (state2.blue != blue) | (state2.alpha != alpha)) {
      state2.red = (short) red;
      state2.green = (short) green;
      state2.blue = (short) blue;
      state2.alpha = (short) alpha;
      state2.dirtyFlags |= 0x0001;
    }
  }

  public void setScaleY(float scale) {
    if(state2.scaleY != scale) {
      state2.scaleY = scale;
      state2.dirtyFlags |= 0x0004;
    }
  }
  
  /**
   * Mirroring changes vertex and texture data, so it marks geometry rather than the transform.
   */
  public final void setMirrored(boolean mirrored) {
    if(state2.mirrored != mirrored) {
      state2.mirrored = mirrored;
      state2.dirtyFlags |= 0x0002;
    }
  }
  
  public void setY(int y) {
    setOffset(state2.offsetX, y);
  }
  
  /**
   * The frame size drives the default quad and, together with the clip, the stretch in drawMatrix.
   */
  public void setFrameSize(int width, int height) {
    if((state2.frameWidth != width) | (state2.frameHeight != height)) {
      state2.frameWidth = width;
      state2.frameHeight = height;
      state2.dirtyFlags |= 0x0002;
    }
  }

  public int getFrameWidth() {
    return state2.frameWidth;
  }
  
  public int getFrameHeight() {
    return state2.frameHeight;
  }
  
  public void setFrameWidth(int width) {
    setFrameSize(width, state2.frameHeight);
  }
  
  public void setPivot(int x, int y) {
    if((state2.pivotX != x) | (state2.pivotY != y)) {
      state2.pivotX = x;
      state2.pivotY = y;
      state2.dirtyFlags |= 0x0004;
    }
  }
  
  public void setFrameHeight(int height) {
    setFrameSize(state2.frameWidth, height);
  }

  public void setAlpha(int alpha) {
    setColor(state2.red, state2.green, state2.blue, alpha);
  }
  
  /**
   * The loops bring the angle into [-360, 360]: 725 becomes 5 and -400 becomes -40, while 360 and
   * -360 stay as given.
   */
  public void setRotationZ(int degrees) {
    if(degrees > 0) {
      while(degrees > 360) {
        degrees -= 360;
      }
    }
    if(degrees < 0) {
      while(degrees < -360) {
        degrees += 360;
      }
    }

    if(state2.rotationZ != degrees) {
      state2.rotationZ = degrees;
      state2.dirtyFlags |= 0x0004;
    }
  }

  /**
   * Uses the same normalization as setRotationZ; the upload applies X only when the Z rotation is
   * 0.
   */
  public void setRotationX(int degrees) {
    if(degrees > 0) {
      while(degrees > 360) {
        degrees -= 360;
      }
    }
    if(degrees < 0) {
      while(degrees < -360) {
        degrees += 360;
      }
    }

    if(state2.rotationX != degrees) {
      state2.rotationX = degrees;
      state2.dirtyFlags |= 0x0004;
    }
  }

  /**
   * Uses the same normalization as setRotationZ; the upload applies Y only when both Z and X are
   * 0.
   */
  public void setRotationY(int degrees) {
    if(degrees > 0) {
      while(degrees > 360) {
        degrees -= 360;
      }
    }
    if(degrees < 0) {
      while(degrees < -360) {
        degrees += 360;
      }
    }

    if(state2.rotationY != degrees) {
      state2.rotationY = degrees;
      state2.dirtyFlags |= 0x0004;
    }
  }

  public void setRotation(int degrees) {
    setRotationZ(degrees);
  }
  
  /**
   * Zeroes the buffer fields without deleting any buffer; onDispose runs release3 first.
   */
  void reset2() {
    gl = null;
    vboId = 0;
    state2.reset();
    savedState2.reset();
    blendMode = BlendMode.Normal;
    height = 0;
    width = 0;
    texture = null;
    frames = null;
  }
  
  /**
   * Releases the buffer when the sprite is collected; any error from the superclass finalizer is
   * ignored.
   */
  @Override
  protected void finalize() {
    try {
      release3();
    } finally {
      try {
        super.finalize();
      } catch(Throwable t) {
        ;
      }
    }
  }
}
