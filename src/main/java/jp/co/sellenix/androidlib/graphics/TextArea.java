/*
 * Draws a laid-out string as textured quads, one per character cell, from the shared font cache
 * texture through a single OpenGL ES 1.1 vertex buffer. setText, appendText and replaceText run
 * RubyTextLayout for glyph positions, fill CharCell slots with texture coordinates and colors,
 * record visible glyphs in cellIndex, and mark layoutState dirty. Setters edit only layoutState;
 * onLoad copies it into renderState once the font cache is ready, and draw calls uploadBuffers to
 * rebuild the transform and rewrite just the dirty buffer regions.
 */
package jp.co.sellenix.androidlib.graphics;

import android.graphics.Color;
import android.opengl.GLES11;
import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL10;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.font.FontCache;
import jp.co.sellenix.androidlib.util.CharAttributes;
import jp.co.sellenix.androidlib.util.LogUtil;
import jp.co.sellenix.androidlib.util.RubyTextLayout;

public class TextArea extends RenderObject {
    /**
     * Floats per character in the color region: six vertices times RGBA, so each character takes
     * 96 bytes there.
     */
    final static int FLOAT_PER_SPRITE = 24;
    /**
     * Upper bound on cells per area; the 49152-byte buffer in uploadBuffers is sized for exactly
     * this many characters.
     */
    private static final short CONF_MAX_TEXTLEN = 256;

    /**
     * Bits for dirtyFlags: color region, position and texture coordinate regions, and transform.
     */
    private static final int DIRTY_BUFFER_COLOR = 1;
    private static final int DIRTY_BUFFER_XY = 2;
    private static final int DIRTY_MATRIX = 4;
    /**
     * Clearing with DIRTY_MASK & ~bit drops that bit and any bit above the low fifteen.
     */
    private static final int DIRTY_MASK = 0x7fff;

    /**
     * Slots of CharCell.uv, in the order the quad corners read them.
     */
    private static final int CHAR_QUAD_UV_LEFT = 0;
    private static final int CHAR_QUAD_UV_TOP = 1;
    private static final int CHAR_QUAD_UV_RIGHT = 2;
    private static final int CHAR_QUAD_UV_BOTTOM = 3;

    /**
     * Set when text has been laid out; isReady clears it once the font cache is no longer dirty.
     */
    boolean                        hasText = false;
    /**
     * Context the vertex buffer was created in; a different context at draw time makes the buffer
     * name unusable.
     */
    private GL10                   glContext = null;
    private int                    vertexBuffer = 0; 

    private short                  fontId = 16;

    /**
     * Setters write layoutState; uploadBuffers and draw read renderState, which onLoad fills from
     * layoutState.
     */
    private DrawState 			   layoutState = new DrawState(this);
    private DrawState              renderState = new DrawState(this);

    /**
     * Layout bounds given to the layout engine and used as the clip rectangle.
     */
    private int 				   width = 0;
    private int 				   height = 0;
    /**
     * Baseline offset handed to the layout engine; setLayoutFull compares it to decide whether to
     * lay out again.
     */
    private int                    lineHeight = 0;

    /**
     * Furthest right and bottom glyph edges seen while filling cells; clearText resets them to 0.
     */
    private int					   maxWidth = 0;
    private int					   maxHeight = 0;
    /**
     * Base text color as 0..1 floats; the alt values color the first highlightCount cells.
     */
    private float				   colorR = 1f; 
    private float				   colorG = 1f;
    private float				   colorB = 1f;
    private float				   altColorR = 1f; 
    private float				   altColorG = 1f;
    private float				   altColorB = 1f;
    /**
     * Last value given to setAlpha, which skips work when the value is unchanged.
     */
    private int					   alpha = -1;
    
    
    /**
     * Number of cellIndex entries in use, that is, glyphs without flag bit 2.
     */
    private int 				   visibleCount = 0;
    private short 				   capacity;
    /**
     * Glyph count treated as laid out: the cut index, or all glyphs minus a trailing ideographic
     * space; appendText and replaceText resume filling from here.
     */
    private int                    drawLimit = 0;
    /**
     * Cut index from the layout engine, -1 when the whole text fits.
     */
    private int                    lineLimit = 0;
    
    private String                 text = null;
    private RubyTextLayout         layoutEngine = null;
    private CharAttributes[]	   glyphs = null;
    private CharCell[]			   cells = null;
    private int                    lineCount = -1; 
    private boolean                wrapText;
    
    /// cellIndex maps each visible character to its cell position.
    /// Unused entries are -1.
    private short[]			       cellIndex = null;
    /**
     * When true, the color pass gives zero alpha to glyphs not wholly inside width by height.
     */
    private boolean                clipEnabled = false;
    
    /**
     * Passed to the layout engine as its ruby offset.
     */
    private int					   styleId;
    private float[]                modelMatrix = null; 
    private float[]                mvpMatrix = null;
    /**
     * The first highlightCount cells take the secondary color.
     */
    private int                    highlightCount = 0;
    
    /**
     * Defaults to wrapping and the full 256-cell capacity.
     */
    public TextArea(int fontId, 
            int x, int y, int maxWidth, int maxHeight) {
        this(fontId, x, y, maxWidth, maxHeight, true, CONF_MAX_TEXTLEN);
    }

    /**
     * capacity is narrowed to short before the main constructor clamps it.
     */
    public TextArea(int fontId, 
            int x, int y, int maxWidth, int maxHeight, int capacity) {
        this(fontId, x, y, maxWidth, maxHeight, true, (short) capacity);
    }
    public TextArea(int fontId, 
            int x, int y, int maxWidth, int maxHeight, boolean wrap) {
        this(fontId, x, y, maxWidth, maxHeight, true, CONF_MAX_TEXTLEN);
    }
    
    
    
    /**
     * Allocates the cells and an all -1 cellIndex once; later text changes reuse them instead of
     * reallocating.
     */
    public TextArea(int fontId, 
                    int x, int y, int maxWidth, int maxHeight, boolean wrap, short capacity) {
        // Oversized requests are logged and clamped to 256 cells.
        if (capacity > CONF_MAX_TEXTLEN) {
            LogUtil.info("TextAreaは最大[" + CONF_MAX_TEXTLEN + "文字]までしか扱えません。指定[" + capacity + "]");
            capacity = CONF_MAX_TEXTLEN;
        }
        
        this.capacity = capacity;
        
        cells = new CharCell[this.capacity];
        for(int i=0,max=cells.length;i<max;++i) {
            cells[i] = new CharCell(this);
        }
        
        cellIndex = new short[this.capacity];
        for (int i=0,max=cellIndex.length;i<max;i++) {
            cellIndex[i] = -1;
        }
        
        lineCount = -1;
        setup(fontId, x, y, maxWidth, maxHeight, wrap);
    }
    
    /**
     * Stores position and bounds, sets origin and scale to identity, builds the layout engine for
     * maxWidth and takes lineHeight from that engine's baseline offset.
     */
    private boolean setup(int fontId,
                          int x, int y, int maxWidth, int maxHeight, boolean wrap) {
        reset();
        
        this.fontId = (short)fontId;
        
        layoutState.offsetX = x;
        layoutState.offsetY = y;
        layoutState.originY = 0;
        layoutState.originX = 0;
        layoutState.scaleY = 1;
        layoutState.scaleX = 1;

        this.width = maxWidth;
        this.height = maxHeight;
        
        this.wrapText = wrap;
        this.layoutEngine = new RubyTextLayout(maxWidth, fontId, -1, this.wrapText);
        lineHeight = layoutEngine.getBaselineOffset();
        drawLimit = 0;
        lineCount = -1;
        this.alpha = 0xff;
        acquire();
        return true;
    }
    
    /**
     * ビレットのVBOへの書き込みを行う。
     */
    private void uploadBuffers(GL10 gl) {
        // Rebuilds the transform on every call, then rewrites whichever regions renderState marks
        // dirty: colors at byte 0, positions at 24576, texture coordinates at 36864.
        boolean needUnbind = false;
        // 違うglContextで作成されたVBOをチェックし、
        // 現在のコンテキストと異なっていたら破棄し直す
        if (glContext != null && glContext != gl) {
            // The name belongs to the old context, so it is dropped without deleting and both
            // regions are marked for a full refill in a new buffer.
            if (vertexBuffer != 0) {
                vertexBuffer = 0;
                glContext = null;
                renderState.dirtyFlags |= TextArea.DIRTY_BUFFER_XY | TextArea.DIRTY_BUFFER_COLOR;
            }
        }
        if (modelMatrix == null) {
            modelMatrix = new float[16];
        }
        if (mvpMatrix == null) {
            mvpMatrix = new float[16];
        }
        // ModelMatrixを積む
        Matrix.setIdentityM(modelMatrix, 0);
        // Translation is viewport offset plus the area's offset and origin in viewport scale; e.g.
        // ri.offsetX 10, ri.scale 2, offsetX 100, originX 5 gives 10 + 105 × 2 = 220.
        RenderInfo ri = EngineCore.viewport.getRenderInfo();
        Matrix.translateM(modelMatrix, 0, 
                ri.offsetX + (renderState.offsetX + renderState.originX) * ri.scale, 
                ri.offsetY + (renderState.offsetY + renderState.originY) * ri.scale
                , 0);
        // Viewport scale first, then the area's own scale, so glyph coordinates stay in layout
        // units.
        Matrix.scaleM(modelMatrix, 0, ri.scale, ri.scale, 1);
        Matrix.scaleM(modelMatrix, 0, renderState.scaleX, renderState.scaleY, 1);
        
        // draw multiplies this copy onto the current GL matrix.
        System.arraycopy(modelMatrix, 0, mvpMatrix, 0, mvpMatrix.length);

        // The matrix was just rebuilt, so its bit is cleared whatever set it.
        renderState.dirtyFlags &= DIRTY_MASK & ~DIRTY_MATRIX;

        // Only the transform was pending, so no buffer is bound or written.
        if (renderState.dirtyFlags == 0) {
            return;
        }

        if ((renderState.dirtyFlags & DIRTY_BUFFER_XY) != 0) {
            // A new buffer holds no colors yet, so the color region is forced dirty too.
            if (vertexBuffer == 0) {
                renderState.dirtyFlags |= DIRTY_BUFFER_COLOR;
                int[] freeBuffers = BufferPool.getIntArray(1);
                if (vertexBuffer != 0) {
                    freeBuffers[0] = vertexBuffer;
                    GLES11.glDeleteBuffers(1, freeBuffers, 0);
                    vertexBuffer = 0;
                }
                // A zero name means creation failed; the flags stay set and the next call tries
                // again.
                GLES11.glGenBuffers(1, freeBuffers, 0);
                vertexBuffer = freeBuffers[0];
                if (vertexBuffer == 0) {
                    BufferPool.checkGlError(gl);
                } else {
                    glContext = gl;
                    GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, vertexBuffer);
                    // 49152 bytes = 256 cells × (96 color + 48 position + 48 texture coordinate
                    // bytes); each region is then filled with glBufferSubData.
                    GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, 49152, null, GLES11.GL_DYNAMIC_DRAW);
                    needUnbind = true;
                }
            }
            
            // bind buffer
            if (vertexBuffer != 0) {
                if (!needUnbind) {
                    GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, vertexBuffer);
                    needUnbind = true;
                }
                // Every laid-out glyph up to capacity is written regardless of drawCount, so a
                // later setDrawLength needs no position rewrite.
                int cellDrawCount = glyphs == null ? 0 : glyphs.length;
                if (cellDrawCount > cells.length) {
                    cellDrawCount = cells.length;
                }
                float[] xyBuffer = null;
                float[] uvBuffer = null;

                if (cellDrawCount != 0) {
                    // 3072 floats = 256 cells × 12; pooled scratch arrays, taken only when there
                    // is something to write.
                    xyBuffer = BufferPool.getFloatArrayAlt(3072);
                    uvBuffer = BufferPool.getFloatArrayAlt2(3072);
                }
                float fy;
                float fx;
                float fy2;
                float fx2;
                
                // The font cache line ratio stretches each glyph's height.
                float ratio = EngineCore.fontCache.getLineRatio();
                for (int i = 0; i < cellDrawCount; i++) {
                    CharAttributes glyph = glyphs[i];
                    // Corners: x from left to left + right, y from top + advance to that plus
                    // bottom × ratio; e.g. left 10, right 20, top 0, advance 4, bottom 16, ratio
                    // 1.5 gives x 10..30, y 4..28.
                    fx = glyph.left;
                    fy = glyph.top + glyph.advance;
                    fx2 = fx + glyph.right;
                    fy2 = fy + (glyph.bottom * ratio);
                    // 12 floats per cell: triangles (0,1,2) and (2,1,3), three vertices each, x
                    // and y; the texture coordinate writes below follow the same corner order.
                    int offset = (i * 12);

                    // 0
                    xyBuffer[offset + 0] = fx;
                    xyBuffer[offset + 1] = fy;
                    // 1
                    xyBuffer[offset + 2] = fx;
                    xyBuffer[offset + 3] = fy2;
                    // 2
                    xyBuffer[offset + 4] = fx2;
                    xyBuffer[offset + 5] = fy;

                    // 2
                    xyBuffer[offset + 6] = fx2;
                    xyBuffer[offset + 7] = fy;
                    // 1
                    xyBuffer[offset + 8] = fx;
                    xyBuffer[offset + 9] = fy2;
                    // 3
                    xyBuffer[offset + 10] = fx2;
                    xyBuffer[offset + 11] = fy2;

                    // Corner 0 is left/top, 1 left/bottom, 2 right/top, 3 right/bottom, matching
                    // the positions.
                    CharCell qcs = cells[i];
                    uvBuffer[offset + 0] = qcs.uv[CHAR_QUAD_UV_LEFT];
                    uvBuffer[offset + 1] = qcs.uv[CHAR_QUAD_UV_TOP];

                    uvBuffer[offset + 2] = qcs.uv[CHAR_QUAD_UV_LEFT];
                    uvBuffer[offset + 3] = qcs.uv[CHAR_QUAD_UV_BOTTOM];

                    uvBuffer[offset + 4] = qcs.uv[CHAR_QUAD_UV_RIGHT];
                    uvBuffer[offset + 5] = qcs.uv[CHAR_QUAD_UV_TOP];

                    uvBuffer[offset + 6] = qcs.uv[CHAR_QUAD_UV_RIGHT];
                    uvBuffer[offset + 7] = qcs.uv[CHAR_QUAD_UV_TOP];

                    uvBuffer[offset + 8] = qcs.uv[CHAR_QUAD_UV_LEFT];
                    uvBuffer[offset + 9] = qcs.uv[CHAR_QUAD_UV_BOTTOM];

                    uvBuffer[offset + 10] = qcs.uv[CHAR_QUAD_UV_RIGHT];
                    uvBuffer[offset + 11] = qcs.uv[CHAR_QUAD_UV_BOTTOM];
                }

                // 48 bytes per cell into each region; e.g. 10 cells write 480 bytes at 24576 and
                // at 36864.
                if (cellDrawCount > 0) {
                    GLES11.glBufferSubData(GLES11.GL_ARRAY_BUFFER, 24576,
                            cellDrawCount * 48,
                            BufferPool.getFloatBufferAlt(xyBuffer, cellDrawCount * 12));
                    GLES11.glBufferSubData(GLES11.GL_ARRAY_BUFFER, 36864,
                            cellDrawCount * 48,
                            BufferPool.getFloatBufferAlt2(uvBuffer, cellDrawCount * 12));
                }
                // Cleared only after a successful write.
                renderState.dirtyFlags &= DIRTY_MASK & ~DIRTY_BUFFER_XY;
            } else {
               // DIRTY_BUFFER_XY stays set, so creation is retried on the next draw.
               LogUtil.error("FAILED create VBO for sprite"); 
            }
        }

        // Colors need an existing buffer; without one the bit waits.
        if (((renderState.dirtyFlags & DIRTY_BUFFER_COLOR) != 0) && vertexBuffer != 0) {
            if (!needUnbind) {
                GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, vertexBuffer);
                needUnbind = true;
            }

            int cellDrawCount = glyphs == null ? 0 : glyphs.length;
            if (cellDrawCount > cells.length) {
                cellDrawCount = cells.length;
            }
            {
                float[] colorBuffer = null;
                if (cellDrawCount != 0) {
                    colorBuffer = BufferPool.getFloatArray(6144);
                }
                for (int i = 0; i < cellDrawCount; i++) {
                    float r = colorR;
                    float g = colorG;
                    float b = colorB;
                    // e.g. highlightCount 3 gives cells 0, 1 and 2 the secondary color.
                    if (highlightCount != 0 && i < highlightCount) {
                        r = altColorR;
                        g = altColorG;
                        b = altColorB;
                    }
                    
                    // 24 floats per cell: six vertices × RGBA, the same vertex count as the
                    // 12-float position block.
                    int offset = (i * FLOAT_PER_SPRITE);
                    
                    CharCell cell = cells[i];
        
                    // A cell with its own glyph color ignores both the area and highlight colors.
                    colorBuffer[offset + 0] = cell.colored ? (cell.red  / 255f) : r; 
                    colorBuffer[offset + 1] = cell.colored ? (cell.green/ 255f) : g;
                    colorBuffer[offset + 2] = cell.colored ? (cell.blue / 255f) : b;
                    // Glyphs outside the clip get alpha 0; otherwise cell alpha 0..255 maps to
                    // 0..1, e.g. 128 becomes about 0.502.
                    colorBuffer[offset + 3] = (!isInsideClip(glyphs[i]) ? 0f : ((cell.alpha / 255f)));

                    // Each entry copies the one four floats back, so all six vertices repeat the
                    // first vertex's RGBA.
                    colorBuffer[offset + 4] = colorBuffer[offset + 0]; 
                    colorBuffer[offset + 5] = colorBuffer[offset + 1];
                    colorBuffer[offset + 6] = colorBuffer[offset + 2];
                    colorBuffer[offset + 7] = colorBuffer[offset + 3];
                    colorBuffer[offset + 8] = colorBuffer[offset + 4];
                    colorBuffer[offset + 9] = colorBuffer[offset + 5];
                    colorBuffer[offset + 10] = colorBuffer[offset + 6];
                    colorBuffer[offset + 11] = colorBuffer[offset + 7];
                    colorBuffer[offset + 12] = colorBuffer[offset + 8];
                    colorBuffer[offset + 13] = colorBuffer[offset + 9];
                    colorBuffer[offset + 14] = colorBuffer[offset + 10];
                    colorBuffer[offset + 15] = colorBuffer[offset + 11];
                    colorBuffer[offset + 16] = colorBuffer[offset + 12];
                    colorBuffer[offset + 17] = colorBuffer[offset + 13];
                    colorBuffer[offset + 18] = colorBuffer[offset + 14];
                    colorBuffer[offset + 19] = colorBuffer[offset + 15];
                    colorBuffer[offset + 20] = colorBuffer[offset + 16];
                    colorBuffer[offset + 21] = colorBuffer[offset + 17];
                    colorBuffer[offset + 22] = colorBuffer[offset + 18];
                    colorBuffer[offset + 23] = colorBuffer[offset + 19];
                }
        
                if (cellDrawCount > 0) {
                    // 96 bytes per cell; e.g. 10 cells write 960 bytes from offset 0.
                    GLES11.glBufferSubData(GLES11.GL_ARRAY_BUFFER, 0,
                            cellDrawCount * 4 * FLOAT_PER_SPRITE, 
                            BufferPool.getFloatBuffer(colorBuffer, cellDrawCount * FLOAT_PER_SPRITE));
                }
            }
            renderState.dirtyFlags &= DIRTY_MASK & ~DIRTY_BUFFER_COLOR;
        }

        // Restores binding 0 only if this call bound the buffer.
        if (needUnbind) {
            GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
        }
    }
    /**
     * Deletion is queued only while a buffer exists and the engine's current GL context is the one
     * that made it; either way the name and context are forgotten here.
     */
    private void releaseVbo() {
        if (vertexBuffer != 0
            && (EngineCore.glSurfaceView != null & EngineCore.gl != null)
            && EngineCore.gl == glContext) {
            // The delete is handed to the surface view's queue instead of running on the calling
            // thread.
            BufferDeleteTask task = new BufferDeleteTask();
            task.setup(glContext, vertexBuffer, null);
            EngineCore.glSurfaceView.queueEvent2(task);
        }
        vertexBuffer = 0;
        glContext = null;
    }
    /**
     * drawLimit becomes the cut index when the layout cut the text, else the glyph count, less one
     * if the last glyph is an ideographic space; e.g. 5 glyphs ending in U+3000 give 4.
     */
    private void updateDrawLength() {
        if (glyphs != null) {
            int lc = glyphs.length;
            drawLimit = lineLimit != -1 ? lineLimit : ((glyphs[lc - 1].character == '　') ? lc - 1 : lc);
        }
    }

    /**
     * Afterwards layoutEngine is null, so setText with non-empty text, appendText and replaceText
     * return false.
     */
    @Override
    public void onDispose() {
        releaseVbo();
        layoutState.reset();
        renderState.reset();
        height = width = 0;
        clearText();
        layoutEngine = null;
    }
    
    /**
     * cellIdx counts visible characters, not glyphs; cellIndex maps it to a cell and unused (-1)
     * entries are ignored.
     */
    public synchronized void setCellAlpha(int cellIdx, int alpha) {
        if (cellIdx >= cellIndex.length)
            return;
        short cellPos = cellIndex[cellIdx];

        if (cellPos < 0)
            return;
        
        CharCell c = cells[cellPos];
        
        if (alpha < 0) alpha = 0;
        if (alpha > 0xff) alpha = 0xff;
        
        // The color region is marked dirty only when a value actually changes.
        if (c.alpha != (short)alpha) {
            c.alpha = (short) alpha;
            layoutState.dirtyFlags |= DIRTY_BUFFER_COLOR;
        }
        
        // 2byte以上離れていたらA補間をいれる。
        if (cellIdx > 0) {
            // Hidden cells between the previous visible character and this one get the average;
            // e.g. cells 2 and 5 with alphas 100 and 200 set cells 3 and 4 to 150.
            int before = cellIndex[cellIdx - 1];
            if (cellPos - before > 1) {
                short avg = (short) ((cells[before].alpha + c.alpha) / 2 );
                for (int i = before + 1; i < cellPos; i++) {
                    if (cells[i].alpha != avg) {
                        cells[i].alpha = (short) avg;
                        layoutState.dirtyFlags |= DIRTY_BUFFER_COLOR;
                    }
                }
            }
        }
    }

    /**
     * Inputs 0..255 become 0..1; only the color region needs rewriting.
     */
    public synchronized void setColor(int r, int g, int b) {
        this.colorR = r / 255f;
        this.colorG = g / 255f;
        this.colorB = b / 255f;
        layoutState.dirtyFlags |= DIRTY_BUFFER_COLOR;
}

    /**
     * Uploads first even when nothing will be drawn, so transform and buffers stay current;
     * drawing needs readiness, glyphs, a buffer and a non-zero renderState.drawCount.
     */
    @Override
    public synchronized void draw(GL10 gl) {
        uploadBuffers(gl);
        
        if (isReady() && glyphs != null && glyphs.length > 0
            && vertexBuffer != 0) {
            int drawCount = renderState.drawCount;
            if (drawCount == 0) {
                return ; 
            }
            
            if (drawCount > cells.length) {
                drawCount = cells.length;
            }

            // Enables the color, position and texture coordinate arrays and binds the font atlas.
            GlStateCache.setColorArrayEnabled(true);
            GlStateCache.setVertexArrayEnabled(true);
            GlStateCache.setTextureEnabled(true);
            GlStateCache.setTexCoordArrayEnabled(true);
            EngineCore.fontCache.bindTexture(gl);
            GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, vertexBuffer);
            // Tightly packed regions at 0, 24576 and 36864 bytes, matching uploadBuffers.
            GLES11.glColorPointer(4, GLES11.GL_FLOAT, 0, 0);
            GLES11.glVertexPointer(2, GLES11.GL_FLOAT, 0, 24576);
            GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, 36864);
            // Push and pop keep this area's transform from reaching later draws.
            gl.glPushMatrix();
            gl.glMultMatrixf(mvpMatrix, 0);
            // Six vertices per cell, e.g. drawCount 10 draws 60.
            GLES11.glDrawArrays(GLES11.GL_TRIANGLES, 0, drawCount  * 6);
            gl.glPopMatrix();
        }
    }
    /**
     * Keeps the current line height and style.
     */
    public synchronized boolean setLayout(int fontId, int x, int y, int maxWidth, int maxHeight) {
        return setLayoutWithStyle(fontId, x, y, maxWidth, maxHeight, lineHeight);
    }
    public synchronized boolean setLayoutWithStyle(int fontId, int x, int y, int maxWidth, int maxHeight, int lineHeight) {
        return setLayoutFull(fontId, x, y, maxWidth, maxHeight, lineHeight, styleId);
    }
    /**
     * Does nothing when every parameter matches. Otherwise alphas are saved per visible character,
     * the layout engine is rebuilt with the new width, baseline and ruby offset, the same text is
     * laid out again, and alphas are reapplied by visible index.
     */
    public synchronized boolean setLayoutFull(int fontId,
                           int x,
                           int y, 
                           int maxWidth, 
                           int maxHeight, 
                           int lineHeight,
                           int styleId) {
        if ((this.fontId != fontId) 
            || (layoutState.offsetX != x) 
            || (layoutState.offsetY != y)
            || (this.width != maxWidth)
            || (this.height != maxHeight)
            || (this.lineHeight != lineHeight)
            || (this.styleId != styleId)
            ) {
            int vcount = getVisibleCount();
            // Saved by visible-character position so it can be restored even though glyph and cell
            // positions shift.
            short[] backupAlpha = vcount <= 0 ? null : new short[vcount] ;
            String backupTxt = this.text;
            if (vcount > 0 && null != backupAlpha) {
                int max = cells.length;
                int indexCount = cellIndex.length;

                int i = 0;
                while(i < vcount && i < indexCount) {
                    int ci = cellIndex[i];
                    if ((ci >= 0) && ci < max) {
                        backupAlpha[i] = (short) cells[ci].alpha ;
                    } else {
                        // An index outside the cells is restored as transparent.
                        backupAlpha[i] = (byte) 0; 
                    }
                    i++;
                }
            }
            
            this.fontId = (short)fontId;
            layoutState.offsetX = x;
            layoutState.offsetY = y;
            
            this.width = maxWidth;
            this.height = maxHeight;
            
            this.lineHeight = lineHeight;
            this.styleId = styleId;
            
            this.layoutEngine = new RubyTextLayout(maxWidth, fontId, -1, this.wrapText);
            this.layoutEngine.setBaselineOffset(this.lineHeight);
            this.layoutEngine.setRubyOffset(this.styleId);
            
            // setText clears the cells and their alpha, hence the backup.
            setText(backupTxt);
            if (vcount > 0 && null != backupAlpha) {
                int icount = cellIndex.length;
                int i = 0;
                while(i < vcount && i < icount) {
                    // setCellAlpha ignores indices with no visible character in the new layout.
                    setCellAlpha(i, backupAlpha[i]);
                    i++;
                }
            }
        }
        return true;
    }


    /**
     * null over null does nothing; otherwise existing cells are released and cleared first, and
     * null or empty text leaves the area empty and returns true. Returns false with no layout
     * engine, a null layout, or any character missing from the font cache.
     */
    public synchronized boolean setText(String newtext) {
        boolean res = true;
        if (text == null && newtext == null)
            return true;
        
        clearText();
        
        if (newtext == null || newtext.length() <= 0)
            return true;

        // テキスト自動折り返し
        if (layoutEngine == null) {
            return false;
        }
        this.text = newtext;
        // If layout returns null these values remain.
        lineLimit = -1;
        lineCount = 0;
        glyphs = layoutEngine.layout(text);

        if (glyphs == null)
            return false;
        
        lineCount = layoutEngine.getLineCount();
        int length = glyphs.length;
        
        // When the engine cuts the text only glyphs before the cut get cells, and capacity caps
        // that again, e.g. 300 glyphs with no cut fill 256.
        lineLimit = layoutEngine.getCutIndex();
        if (lineLimit != -1)
            length = lineLimit;
        if (length > cells.length) {
            length = cells.length;
        }
        
        int place = 0;
        FontCache fontCache = EngineCore.fontCache;
        // The font cache is locked while UVs are fetched, as clearText locks it while releasing
        // them.
        synchronized (fontCache) {
            for (int i = 0; i < length; i++) {
                CharAttributes glyph = glyphs[i];
                int right = glyph.left + glyph.right;
                int bottom = glyph.top + glyph.bottom;
                // Glyphs with flag bit 2 still get a cell and UVs but no visible index, so alpha
                // calls skip them.
                if ((glyph.flags & 2) == 0) {
                    ++visibleCount;
                    cellIndex[place++] = (short) i;
                }
                CharCell qcs = cells[i];
                // On a cache miss the cell stays invisible and clearText does not release it.
                if (!fontCache.getCharUV(glyph.character, qcs.uv)) {
                    res = false;
                } else {
                    qcs.visible = true;
                    qcs.ch = glyph.character;
                    // glyph.ascent is read here as a packed color int.
                    qcs.red = (short) Color.red(glyph.ascent);
                    qcs.green = (short) Color.green(glyph.ascent);
                    qcs.blue = (short) Color.blue(glyph.ascent);
                    
                    if((qcs.red != 0xff || qcs.green != 0xff || qcs.blue != 0xff)) {
                        qcs.colored = true;
                    }
                }
                // These extents feed getMaxWidth and getMaxHeight.
                if (right > maxWidth) {
                    maxWidth = right;
                }
                if (bottom > maxHeight) {
                    maxHeight = bottom;
                }
            }
        }
        if (length > 0) {
            hasText = true;
        }
        // drawCount comes from setDrawLength, which may grow it past length to cover flagged
        // glyphs.
        setDrawLength(length);
        updateDrawLength();
        layoutState.dirtyFlags |= DIRTY_BUFFER_XY | DIRTY_BUFFER_COLOR;
        return res;
    }

    
    
    /**
     * With clipping off the result is true. Otherwise the box left..left+right by top..top+bottom
     * must lie within 0..width and 0..height, bounds included; e.g. width 100, left 90, right 15
     * gives x2 105 and false.
     */
    protected synchronized boolean isInsideClip(CharAttributes c) {
    	if (clipEnabled) {
    		int x1 = c.left;
            int y1 = c.top;
            
    		int x2 = x1 + c.right;
    		int y2 = y1 + c.bottom;
    		
    		if (x1 < 0 || x1 > width     ||  // 左辺
    				y1 < 0 || y1 > height    ||  // 上辺
    				x2 < 0 || x2 > width     ||  // 右辺
    				y2 < 0 || y2 > height ) {    // 底辺
    				return false;
        	}
    	}
    	return true;
    }

    /**
     * Hands pending changes to the render side only when ready, so changes made while the font
     * cache is dirty wait; copyFrom moves the dirty bits across.
     */
    @Override
    public void onLoad() {
        if (isReady()) {
            renderState.copyFrom(layoutState);
        }
    }

    /**
     * Applies one alpha to every visible character, skipping the loop when it equals the stored
     * value; clearText stores 0, so setAlpha(0) after new text changes nothing, matching the reset
     * cells.
     */
    public synchronized void setAlpha(int alpha) {
        if (this.alpha != alpha) {
            this.alpha = alpha;
            int drawCount = getVisibleCount();

            for (int i = 0; i < drawCount; i++) {
                setCellAlpha(i, alpha);
            }
        }
    }

    public synchronized void setPosition(int x, int y) {
        setOffset(x, y);
    }
    
    /**
     * Color for the first highlightCount cells.
     */
    public synchronized void setSecondaryColor(int r, int g, int b) {
        this.altColorR = r / 255f;
        this.altColorG = g / 255f;
        this.altColorB = b / 255f;
        layoutState.dirtyFlags |= DIRTY_BUFFER_COLOR;
}

    /**
     * The whole concatenated string is laid out again, but cells are filled only from drawLimit on
     * and cellIndex continues at visibleCount. The cut index does not bound the fill range, and
     * drawCount is left for setDrawLength to change.
     */
    public synchronized boolean appendText(String newText) {
        boolean result = true;
        if (newText == null || newText.length() <= 0) {
            return true;
        }

        if (layoutEngine == null) {
            return false;
        }
        String firstHalf = this.text;
        text = firstHalf == null ? newText : firstHalf + newText;
        glyphs = layoutEngine.layout(text);
        
        if (glyphs == null)
            return false;

        lineLimit = layoutEngine.getCutIndex();

        int totalLen = glyphs.length;
        if (totalLen > cells.length) {
            totalLen = cells.length;
        }

        int place = visibleCount;
        // Cells before drawLimit keep what earlier calls stored.
        int start = drawLimit;
        FontCache fontCache = EngineCore.fontCache;
        synchronized (fontCache) {
            for (int i = start; i < totalLen; i++) {
                CharAttributes glyph = glyphs[i];
                int right = glyph.left + glyph.right;
                int bottom = glyph.top + glyph.bottom;
                if ((glyph.flags & 2) == 0) {
                    ++visibleCount;
                    cellIndex[place++] = (short) i;
                }
                
                CharCell qcs = cells[i];
                if (!fontCache.getCharUV(glyph.character, qcs.uv)) {
                    result = false;
                } else {
                    qcs.visible = true;
                    qcs.ch = glyph.character;
                    qcs.red = (short) Color.red(glyph.ascent);
                    qcs.green = (short) Color.green(glyph.ascent);
                    qcs.blue = (short) Color.blue(glyph.ascent);
                    
                    if ((qcs.red != 0xff || qcs.green != 0xff || qcs.blue != 0xff)) {
                        qcs.colored = true;
                    }
                }
                if (right > maxWidth) {
                    maxWidth = right;
                }
                if (bottom > maxHeight) {
                    maxHeight = bottom;
                }
            }
        }
        if (totalLen > 0) {
            hasText = true;
        }
        // Moves drawLimit past the new glyphs so the next append resumes after them.
        updateDrawLength();
        layoutState.dirtyFlags |= DIRTY_BUFFER_XY | DIRTY_BUFFER_COLOR;
        return result;
    }
    
    /**
     * Turns a visible length into a glyph count: each flagged glyph among those counted, and one
     * at index length, adds one more, capped at glyphs.length. E.g. length 3 with only glyph 1
     * flagged gives 4, so glyphs 0..3 are drawn.
     */
    public void setDrawLength(int length) {
      int maxLen;
      int count = length;
        if (glyphs != null) {
            maxLen = glyphs.length;
            // A flagged glyph right at index length is counted here, which is why the loop skips i
            // == length.
            if (maxLen > length && glyphs[length].isFlagSet()) {
                count++;
            }
            for (int i = 0; i < count; ++i) {
                if (glyphs.length > i) {
                    if (i != length && glyphs[i].isFlagSet()) {
                        count++;
                        if (count >= maxLen)
                            count = maxLen;
                    }
                } else {
                    // Reached only when length exceeds the glyph count.
                    LogUtil.error("setDrawLength Over Set[" + length + "] Length[" + glyphs.length + "]");
                }
            }
        }
        // Written to layoutState, so it reaches draw only after onLoad copies it.
        layoutState.drawCount = count;
        layoutState.dirtyFlags |= DIRTY_BUFFER_COLOR | DIRTY_MATRIX;
    }
    /**
     * The origin is added to the offset before viewport scaling.
     */
    public synchronized void setOrigin(int x, int y) {
        layoutState.originX = x;
        layoutState.originY = y;
        layoutState.dirtyFlags |= DIRTY_MATRIX;
    }
    /**
     * No dirty bit is set; the change shows at the next color rewrite.
     */
    public void setClip(boolean b) {
        this.clipEnabled = b;
    }
    /**
     * Lays out the new string but, like appendText, fills cells only from drawLimit on, so cells
     * and cellIndex entries before it keep the previous text's characters; the cut index and
     * capacity bound the fill.
     */
    public synchronized boolean replaceText(String string) {
        boolean result = true;
        if (string == null || string.length() <= 0) 
            return true;
        
        if (layoutEngine == null)
            return false;
        
        this.text = string;

        glyphs = layoutEngine.layout(text);
        
        if (glyphs == null)
            return false;
        
        int length = glyphs.length;
        
        lineLimit = layoutEngine.getCutIndex();
        if (lineLimit != -1)
            length = lineLimit;
        if (length > cells.length) {
           length = cells.length;
        }
        
        int place = visibleCount;
        int start = drawLimit;
        FontCache fontCache = EngineCore.fontCache;
        synchronized (fontCache) {
            for (int i = start; i < length; i++) {
                CharAttributes glyph = glyphs[i];
                int right = glyph.left + glyph.right;
                int bottom = glyph.top + glyph.bottom;
                if ((glyph.flags & 2) == 0) {
                    ++visibleCount;
                    cellIndex[place++] = (short) i;
                }
                
                CharCell qcs = cells[i];
                if (!fontCache.getCharUV(glyph.character, qcs.uv)) {
                    result = false;
                } else {
                    qcs.visible = true;
                    qcs.ch = glyph.character;
                    qcs.red = (short) Color.red(glyph.ascent);
                    qcs.green = (short) Color.green(glyph.ascent);
                    qcs.blue = (short) Color.blue(glyph.ascent);
                    
                    if ((qcs.red != 0xff || qcs.green != 0xff || qcs.blue != 0xff)) {
                        qcs.colored = true;
                    }
                }
                if (right > maxWidth) {
                    maxWidth = right;
                }
                if (bottom > maxHeight) {
                    maxHeight = bottom;
                }
            }
        }
        if (length > 0) {
            hasText = true;
        }
        // drawCount is unchanged; only setDrawLength alters it.
        updateDrawLength();
        layoutState.dirtyFlags |= DIRTY_BUFFER_XY | DIRTY_BUFFER_COLOR;
        return result;
    }
    /**
     * Takes effect at the next color rewrite, as no dirty bit is set here.
     */
    public void setHighlight(int i) {
        highlightCount  = i;
    }
    
    /**
     * Only the transform changes.
     */
    public synchronized boolean setOffset(int offsetX, int offsetY) {
        DrawState dst = layoutState; 
        dst.offsetX = offsetX;
        dst.offsetY = offsetY;
        dst.dirtyFlags |= DIRTY_MATRIX;
        return true;
    }
    /**
     * Percent to factor on scaleY only, e.g. 150 gives 1.5; scaleX is left as it was.
     */
    public synchronized void setScale(int scale) {
        DrawState dst = layoutState;
        dst.scaleY = 1f * (scale/100.0f);
        dst.dirtyFlags |= DIRTY_MATRIX;
    }

    /**
     * Lays out again only when the height differs; setStyle below does the same for the style.
     */
    public boolean setLineHeight(int newLine) {
        return lineHeight == newLine ? true : setLayoutWithStyle(fontId, layoutState.offsetX, layoutState.offsetY, width, height, newLine);
    }

    public boolean setStyle(int newStyle) {
        return styleId == newStyle ? true : setLayoutFull(fontId, layoutState.offsetX, layoutState.offsetY, width, height, lineHeight, newStyle);
    }
    /**
     * Releases the buffer on collection; a failure from super.finalize is printed only in debug
     * mode.
     */
    @Override
    protected void finalize() {
        try {
            releaseVbo();
        } finally {
            try {
                super.finalize();
            } catch (Throwable t) {
                if (EngineCore.debugMode)
                    t.printStackTrace();
            }
        }
    }
    
    /**
     * No text means ready. With text, ready once the font cache reports not dirty; hasText is then
     * cleared so later calls skip the check.
     */
    public synchronized boolean isReady() {
        boolean is = true;
        if (hasText) {
            if (!EngineCore.fontCache.isDirty()) {
                hasText = false;
            } else {                
                is = false;
            }
        }
        return is;
    }

    /**
     * Right edge of the widest laid-out glyph, as distinct from the layout width.
     */
    public int getMaxWidth() {
        return maxWidth;
    }
    public int getMaxHeight() {
        return maxHeight;
    }
    /**
     * Releases each cell's font cache entry, resets cells and cellIndex, and stops drawing at once
     * by zeroing renderState.drawCount directly instead of waiting for onLoad.
     */
    public synchronized void clearText() {
        visibleCount = 0;
        text = null; 
        glyphs = null;
        maxHeight = 0;
        maxWidth = 0;
        hasText = false;
        highlightCount = 0;
        lineCount = -1;
        alpha = 0x0;
        lineLimit = 0;
        
        int max = cells == null ? 0 : cells.length;
        
        FontCache fontCache = EngineCore.fontCache;
        synchronized (fontCache) {
            for (int i = 0; i < max; i++) {
                CharCell c = cells[i];
                // Only cells that received UVs hold a cache entry, so only those are released.
                if (c.visible) {
                    fontCache.release(c.ch);
                }
                c.reset();
            }
        }
        for(int i = 0, len = cellIndex.length;i< len;i++) {
            // (short) 0xFFFF is -1, the unused marker.
            cellIndex[i] = (short) 0xFFFF;
        }
        renderState.drawCount = 0;
        renderState.dirtyFlags |= DIRTY_BUFFER_XY | DIRTY_BUFFER_COLOR;
    }

    public int getVisibleCount() {
        return visibleCount;
    }
    public int getFontId() {
        return fontId;
    }
    /**
     * Cut index: -1 for no cut, 0 after clearText.
     */
    public int getLineLimit() {
        return lineLimit;
    }

}
