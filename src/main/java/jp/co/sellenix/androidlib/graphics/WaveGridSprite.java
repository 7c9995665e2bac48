/*
 * Renders a regionWidth by regionHeight rectangle as a grid of cells whose rows are shifted
 * sideways along a sine wave, with the texture split into the tile slices that Texture.getRegions
 * returns. One vertex buffer holds all vertex colors, then all positions, then all texture
 * coordinates, and a VertexRange marks each slice's part. Setters change grid, alpha or phase
 * under the object lock and mark dirtyFlags. draw calls ensureBuffers, which creates the buffer on
 * first use or after a context change through computeSliceGrid, buildVertices and
 * updateBufferRange, then runs updateWave whenever a flag is set; draw finally binds each slice's
 * tile and draws its range.
 */
package jp.co.sellenix.androidlib.graphics;

import android.opengl.GLES11;
import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL10;

import jp.co.sellenix.androidlib.EngineCore;

/**
 * 波模様のあるスプライト
 */
public class WaveGridSprite extends RenderObject {
    /**
     * Scale of the phase: setPhase maps 0..255 onto 0..angleScale and ensureBuffers divides by it
     * again, so the wave terms see phase / angleScale in 0..1.
     */
    private static float angleScale = 180f;
    private GL10 glContext = null;
    private int vertexBuffer = 0;
    private int vertexCount = 0;
    private int gridCols = 1;
    private int gridRows = 1;
    private int regionWidth = 0;
    private int regionHeight = 0;
    private volatile float alpha = 1;
    /**
     * Multiplies phase / angleScale to give the angle for updateWave, which multiplies it by 360
     * degrees; at full phase 3 shifts the sine through three whole cycles.
     */
    private volatile float waveAmplitude = 3;
    /**
     * Sideways offset amplitude at phase 0, in position units; ensureBuffers shrinks it linearly
     * to 0 at full phase.
     */
    private volatile float startAngle = angleScale;
    private float[] modelMatrix = null;
    private float[] tempMatrix = null;
    private Texture texture = null;
    private IntRect region = null;
    private TileRegion[] slices = null;
    private int sliceCount = 0;
    /**
     * Set by setPhase in 0..angleScale; each change marks all flags dirty.
     */
    private volatile float phase = 0;
    //glDrawArraysの描画モード(GL_TRIANGLES)
    private int drawMode = GL10.GL_TRIANGLES;

    /**
     * Pending updates; ensureBuffers calls updateWave when any bit inside ALL is set, then clears
     * them all. DIFF_ALPHA is one such bit, set by setAlpha.
     */
    private int dirtyFlags = ALL;
    private static final int DIFF_ALPHA = 1;
    private static final int ALL = 0x7fff;
    /**
     * One entry per slice by slice index, 16 slots; filled by buildVertices and read by draw.
     */
    VertexRange[] vertexRanges = null;

    public WaveGridSprite() {
        glContext = null;
        vertexBuffer = 0;
        vertexRanges = new VertexRange[16];
        modelMatrix = new float[16];
        tempMatrix = new float[16];
        region = new IntRect();
        dirtyFlags = ALL;
        alpha = 1;
        gridCols = 1;
        gridRows = 1;
        waveAmplitude = 3;
        startAngle = angleScale;
    }

    /**
     * 波の形に合わせて頂点座標と頂点カラーを更新する
     */
    private void updateWave(float amplitude, float angle) {
        // Rewrites colors and positions in place; amplitude is the sideways offset and angle the
        // wave phase in whole turns.
        double amp = amplitude;
        float w = (float) regionWidth / gridCols;
        float h = (float) regionHeight / gridRows;
        // The per-slice grid is recomputed so the loops below write exactly the vertex order
        // buildVertices laid out.
        int[] bufferSize = computeSliceGrid(texture, region, regionWidth, regionHeight,
                gridCols, gridRows);
        if (bufferSize == null) {
            return;
        }
        // Sized from vertexCount of the last buildVertices; the grid recomputed above must give
        // the same total for the sections to line up.
        float[] array = BufferPool.getZeroedFloatArrayAlt(vertexCount * 2);
        if (array == null) {
            return;
        }
        float[] colorArray = BufferPool.getZeroedFloatArray(vertexCount * 4);
        if (colorArray == null) {
            return;
        }
        {
            float y = 0;
            int index = 0;
            for (int slice = 0; slice < sliceCount; slice++) {
                TileRegion sliceRegion = slices[slice];
                y = sliceRegion.uv.top;
                // Positions follow the slice's uv rectangle; each of its rows is (bottom - top) /
                // rows high.
                float hInc = (sliceRegion.uv.bottom - sliceRegion.uv.top) / bufferSize[slice * 2 + 1];

                for (int j = 0; j < bufferSize[slice * 2 + 1]; j++)//行数
                {
                    float wInc = (sliceRegion.uv.right - sliceRegion.uv.left) / bufferSize[slice * 2];
                    float x = sliceRegion.uv.left;
                    for (int col = 0; col < bufferSize[slice * 2]; col++, x += wInc) {
                        float nx = x + wInc;
                        float ny = y + hInc;

                        //行の高さに応じて横方向にずらす
                        double theta = Math.toRadians(360 * angle + y);
                        float o = (float) (amp * Math.sin(theta));

                        // Only x gets the offset, so rows slide horizontally and keep their
                        // heights.
                        array[index] = x + o;
                        index++;
                        array[index] = y;
                        index++;

                        array[index] = x + o;
                        index++;
                        array[index] = ny;
                        index++;

                        array[index] = nx + o;
                        index++;
                        array[index] = y;
                        index++;

                        array[index] = nx + o;
                        index++;
                        array[index] = y;
                        index++;

                        array[index] = x + o;
                        index++;
                        array[index] = ny;
                        index++;

                        array[index] = nx + o;
                        index++;
                        array[index] = ny;
                        index++;
                    }
                    y += hInc;
                }
            }

            // Colors are rebuilt too, which is how a new alpha from setAlpha reaches the buffer.
            colorArray[0] = 1.0f;
            colorArray[1] = 1.0f;
            colorArray[2] = 1.0f;
            colorArray[3] = alpha;
            int cIndex = 4;
            for (int i = 0; i < vertexCount - 1; i++) {
                colorArray[cIndex] = colorArray[0];
                colorArray[++cIndex] = colorArray[1];
                colorArray[++cIndex] = colorArray[2];
                colorArray[++cIndex] = colorArray[3];
                ++cIndex;
            }
        }

        // Overwrites the color and position sections of the storage buildVertices allocated; the
        // texture coordinate section stays as updateBufferRange wrote it.
        GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, vertexBuffer);
        GLES11.glBufferSubData(GLES11.GL_ARRAY_BUFFER,
                0,
                vertexCount * 4 * 4,
                BufferPool.getFloatBuffer(colorArray));
        GLES11.glBufferSubData(GLES11.GL_ARRAY_BUFFER,
                vertexCount * 4 * 4,
                vertexCount * 2 * 4,
                BufferPool.getFloatBufferAlt(array));


        GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
    }

    /**
     * Writes texture coordinates for every slice at byte offset bufferOffset, splitting each
     * slice's coords rectangle into the rows and columns from computeSliceGrid so each pair meets
     * the position of the same vertex.
     */
    private void updateBufferRange(int bufferOffset, float left, float top, float right, float bottom) {
        if (vertexBuffer == 0) {
            return;
        }
        int[] bufferSize = computeSliceGrid(texture, region, regionWidth, regionHeight,
                gridCols, gridRows);

        if (bufferSize == null) {
            return;
        }

        // The last element of the grid array is the total vertex count.
        int arraySize = bufferSize[bufferSize.length - 1];

        float[] arrays = BufferPool.getZeroedFloatArrayAlt2(arraySize * 2);
        if (arrays == null) {
            return;
        }
        {
            int index = 0;
            for (int slice = 0; slice < sliceCount; slice++) {
                TileRegion sliceRegion = slices[slice];
                float y;
                float x;
                // coords holds the slice's left, top, right and bottom in texture space, in that
                // order.
                final float hInc = (sliceRegion.coords[3] - sliceRegion.coords[1]) / bufferSize[slice * 2 + 1];
                y = sliceRegion.coords[1];
                float nextY = sliceRegion.coords[1] + hInc;

                for (int row = 0; row < bufferSize[slice * 2 + 1]; row++)//行数
                {
                    final float wInc = (sliceRegion.coords[2] - sliceRegion.coords[0]) / bufferSize[slice * 2];
                    x = sliceRegion.coords[0];
                    float nextX = sliceRegion.coords[0] + wInc;
                    // Per cell: top-left, bottom-left, top-right, top-right, bottom-left,
                    // bottom-right, the same order as buildVertices.
                    for (int col = 0; col < bufferSize[slice * 2]; col++, x += wInc, nextX += wInc) {
                        arrays[index] = x;
                        index++;
                        arrays[index] = y;
                        index++;

                        arrays[index] = x;
                        index++;
                        arrays[index] = nextY;
                        index++;

                        arrays[index] = nextX;
                        index++;
                        arrays[index] = y;
                        index++;

                        arrays[index] = nextX;
                        index++;
                        arrays[index] = y;
                        index++;

                        arrays[index] = x;
                        index++;
                        arrays[index] = nextY;
                        index++;

                        arrays[index] = nextX;
                        index++;
                        arrays[index] = nextY;
                        index++;
                    }
                    y += hInc;
                    nextY += hInc;
                }
            }
        }
        GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, vertexBuffer);
        // ensureBuffers passes vertexCount * 24 here, the start of the texture coordinate section.
        GLES11.glBufferSubData(GLES11.GL_ARRAY_BUFFER,
                bufferOffset,
                arraySize * 2 * 4,
                BufferPool.getFloatBufferAlt2(arrays));

        GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
    }

    /**
     * スライスごとの横・縦の分割数と、最後に総頂点数を入れた配列を返す
     */
    private int[] computeSliceGrid(Texture texture, IntRect bufferRegion, int regionWidth, int regionHeight, int gridCols, int gridRows) {
        // Also reassigns slices and sliceCount, which the callers' loops read afterwards.
        if (this.texture != null) {
            slices = this.texture.getRegions(bufferRegion.left, bufferRegion.top, bufferRegion.right, bufferRegion.bottom);
            sliceCount = slices.length;
        } else {
            // Without a texture one untextured slice covers the whole region.
            slices = new TileRegion[] { new TileRegion(null) };
            slices[0].uv = new IntRect(0, 0, regionWidth, regionHeight);
            sliceCount = 1;
        }
        // Columns and rows of slice i sit at 2i and 2i + 1, total vertices last; one slice gives
        // [gridCols, gridRows, gridCols * gridRows * 6], e.g. [4, 2, 48] for a 4 by 2 grid.
        int[] bufferSize = new int[sliceCount * 2 + 1];
        // Target cell size in whole pixels; each slice is cut into cells of about this size.
        int tempW = (int) ((float) regionWidth / gridCols);
        int tempH = (int) ((float) regionHeight / gridRows);
        int bufferCount = gridCols * gridRows * 6;
        if (sliceCount > 1) {
            bufferCount = 0;
            for (int slice = 0; slice < sliceCount; slice++) {
                TileRegion sliceRegion = slices[slice];
                int sw = sliceRegion.uv.right - sliceRegion.uv.left;
                int sh = sliceRegion.uv.bottom - sliceRegion.uv.top;
                int w = sw / tempW;
                int remW = (sw - w * tempW) % tempW;
                int h = sh / tempH;
                int remH = (sh - h * tempH) % tempH;

                // A partial cell counts as whole: with regionWidth 300 and gridCols 4, tempW is
                // 75, and a slice 200 wide gives 2 full cells and a remainder of 50, so 3 columns.
                int calcW = w + ((remW == 0) ? 0 : 1);
                int calcH = h + ((remH == 0) ? 0 : 1);

                bufferSize[slice * 2] = calcW;
                bufferSize[slice * 2 + 1] = calcH;
                int bufferCount2 = calcW * calcH;
                bufferCount += bufferCount2;
            }
            bufferCount *= 6;
            bufferSize[sliceCount * 2] = bufferCount;
        } else {
            bufferSize[0] = this.gridCols;
            bufferSize[1] = this.gridRows;
            bufferSize[2] = bufferCount;
        }
        return bufferSize;
    }

    /**
     * Queues deletion on the GL thread only while the engine context is the one that made the
     * buffer; the name and context are cleared in every case.
     */
    private void releaseBuffer() {
        if (vertexBuffer != 0 && EngineCore.glSurfaceView != null & EngineCore.gl != null && EngineCore.gl == glContext) {
            //後片付けは、GLSurfaceView.Renderer.onDrawFrame()中で行うのが基本
            {
                BufferDeleteTask task = new BufferDeleteTask();
                task.setup(glContext, vertexBuffer, null);
                EngineCore.glSurfaceView.queueEvent2(task);
            }
        }
        vertexBuffer = 0;
        glContext = null;
    }

    @Override
    protected void onDispose() {
        releaseBuffer();
        regionWidth = 0;
        regionHeight = 0;
        gridCols = 1;
        gridRows = 1;
        texture = null;
        dirtyFlags = ALL;
    }

    /**
     * 波の格子の分割数を設定する
     */
    public synchronized void setGridSize(int x, int y) {
        // This drops the buffer and marks state dirty. The next ensureBuffers, run under draw's
        // lock, rebuilds it with the new grid.
        releaseBuffer();
        this.gridCols = x;
        this.gridRows = y;
        dirtyFlags = ALL;
    }

    /**
     * Allocates the buffer and fills colors and positions slice after slice, recording each
     * slice's VertexRange; texture coordinates are left to updateBufferRange. It binds and uploads
     * directly, so it needs a current GL context and a generated vertexBuffer.
     */
    public void buildVertices(int regionWidth, int regionHeight, int gridCols, int gridRows) {
        int[] bufferSize = computeSliceGrid(texture, region, regionWidth, regionHeight,
                gridCols, gridRows);

        if (bufferSize == null) {
            return;
        }
        int arraySize = bufferSize[bufferSize.length - 1];

        float[] vertices3 = BufferPool.getZeroedFloatArrayAlt(arraySize * 2);
        if (vertices3 == null) {
            return;
        }
        float[] colorArray = BufferPool.getZeroedFloatArray(arraySize * 4);
        if (colorArray == null) {
            return;
        }
        {
            // vertexCount and the grid fields are set before upload so updateWave,
            // updateBufferRange and draw use the same totals.
            this.vertexCount = arraySize;
            this.gridCols = gridCols;
            this.gridRows = gridRows;

            int index = 0;
            int prevIndex = 0;
            for (int sliceIndex = 0; sliceIndex < sliceCount; sliceIndex++) {
                TileRegion sliceRegion = slices[sliceIndex];
                float y = sliceRegion.uv.top;
                final float hInc = (sliceRegion.uv.bottom - sliceRegion.uv.top) / bufferSize[sliceIndex * 2 + 1];

                for (int row = 0; row < bufferSize[sliceIndex * 2 + 1]; row++)//行数
                {
                    final float wInc = (sliceRegion.uv.right - sliceRegion.uv.left) / bufferSize[sliceIndex * 2];
                    float x = sliceRegion.uv.left;
                    for (int col = 0; col < bufferSize[sliceIndex * 2]; col++, x += wInc) {
                        float nx = x + wInc;
                        float ny = y + hInc;

                        vertices3[index++] = x;
                        vertices3[index++] = y;

                        vertices3[index++] = x;
                        vertices3[index++] = ny;

                        vertices3[index++] = nx;
                        vertices3[index++] = y;

                        vertices3[index++] = nx;
                        vertices3[index++] = y;

                        vertices3[index++] = x;
                        vertices3[index++] = ny;

                        vertices3[index++] = nx;
                        vertices3[index++] = ny;
                    }
                    y += hInc;
                }
                // Offsets are in bytes and prevIndex / 2 is the slice's first vertex: with 48
                // vertices and a first slice of 18, the second slice gets colors at 288, positions
                // at 768 + 144 = 912 and texture coordinates at 1152 + 144 = 1296.
                vertexRanges[sliceIndex] = new VertexRange(this);
                //頂点数
                vertexRanges[sliceIndex].vertexCount = (index - prevIndex) / 2;
                //バッファ先頭からの頂点カラーオフセット(バイト)
                vertexRanges[sliceIndex].colorOffset = (prevIndex / 2 * 4 * 4);
                //バッファ後半は座標（２要素の配列なので2で割る）
                vertexRanges[sliceIndex].positionOffset = arraySize * 4 * 4 + (prevIndex / 2 * 2 * 4);//バッファ先頭からの頂点オフセット(バイト)
                //バッファ後半は座標の後はテクスチャ座標（２要素の配列なので2で割る）
                vertexRanges[sliceIndex].texCoordOffset = arraySize * 4 * 4 + arraySize * 2 * 4 + (prevIndex / 2 * 2 * 4);//バッファ先頭からのテクスチャ座標オフセット(バイト)
                vertexRanges[sliceIndex].logInfo();
                prevIndex = index;
            }
            //テクスチャ座標は後続のupdateBufferRange()で行っている。

            colorArray[0] = 1.0f;
            colorArray[1] = 1.0f;
            colorArray[2] = 1.0f;
            colorArray[3] = alpha;
            int cIndex = 4;
            for (int i = 0; i < arraySize - 1; i++) {
                colorArray[cIndex] = colorArray[0];
                colorArray[++cIndex] = colorArray[1];
                colorArray[++cIndex] = colorArray[2];
                colorArray[++cIndex] = colorArray[3];
                ++cIndex;
            }
        }

        {
            GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, vertexBuffer);
            // glBufferData with null reallocates all three sections, so texture coordinates must
            // be written again after every call.
            GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER,
                    /* 色情報 */arraySize * 4 * 4 +
                            /* 座標情報 */arraySize * 2 * 4 +
                            /* テクスチャ座標情報 */arraySize * 2 * 4,
                    null,
                    GLES11.GL_DYNAMIC_DRAW);

            GLES11.glBufferSubData(GLES11.GL_ARRAY_BUFFER,
                    0,
                    arraySize * 4 * 4,
                    BufferPool.getFloatBuffer(colorArray));
            GLES11.glBufferSubData(GLES11.GL_ARRAY_BUFFER,
                    arraySize * 4 * 4,
                    arraySize * 2 * 4,
                    BufferPool.getFloatBufferAlt(vertices3));


            GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
        }

        drawMode = GL10.GL_TRIANGLES;
    }

    /**
     * Runs under the object lock so setters cannot interleave with buffer updates. Textured
     * drawing issues one glDrawArrays per slice; without a texture or slices the whole grid is
     * drawn from colors only.
     */
    @Override
    public synchronized void draw(GL10 gl) {
        boolean bufferAcquired = ensureBuffers(gl);
        if (vertexBuffer == 0 || !bufferAcquired) {
            return;
        }
        GlStateCache.setColorArrayEnabled(true);
        GlStateCache.setVertexArrayEnabled(true);
        //Drawing
        {
            GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, vertexBuffer);
            // These whole-buffer pointers serve the untextured branch; the slice loop replaces
            // them.
            GLES11.glColorPointer(4, GLES11.GL_FLOAT, 0, 0);
            GLES11.glVertexPointer(2, GLES11.GL_FLOAT, 0, vertexCount * 4 * 4);

            boolean isSpriteMode = (slices == null || slices.length == 0) ? true : false;

            gl.glPushMatrix();
            {
                gl.glLoadIdentity();
                gl.glMultMatrixf(modelMatrix, 0);
                GlStateCache.setBlendMode(BlendMode.Normal);
                if (texture != null && !isSpriteMode) {
                    GlStateCache.setTextureEnabled(true);
                    GlStateCache.setTexCoordArrayEnabled(true);
                    // Each slice binds its own tile and points the three arrays at its VertexRange
                    // offsets.
                    for (int index = 0; index < sliceCount; index++) {
                        TileRegion tileRegion = slices[index];
                        texture.bind(gl, tileRegion.col, tileRegion.row);
                        VertexRange vertexRange = vertexRanges[index];
                        //頂点定義
                        GLES11.glColorPointer(4, GLES11.GL_FLOAT, 0, vertexRange.colorOffset);
                        GLES11.glVertexPointer(2, GLES11.GL_FLOAT, 0, vertexRange.positionOffset);
                        GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, vertexRange.texCoordOffset);
                        // first is 0 because the pointers already start at this slice's data.
                        GLES11.glDrawArrays(drawMode,
                                0,
                                vertexRange.vertexCount);
                    }
                } else {
                    GlStateCache.setTextureEnabled(false);
                    GlStateCache.setTexCoordArrayEnabled(false);
                    GLES11.glDrawArrays(drawMode,
                            0,
                            vertexCount);
                }
            }
            gl.glPopMatrix();
        }
    }

    /**
     * Resets size, grid and wave state for a width by height area with the whole area as region,
     * and returns false for a zero or negative size. The buffer is built on the next draw.
     */
    public synchronized boolean init(Texture texture, int width, int height, int zOrder) {
        onDispose();
        if (width <= 0 || height <= 0) {
            return false;
        }
        this.regionWidth = width;
        this.regionHeight = height;

        gridCols = 1;
        gridRows = 1;
        waveAmplitude = 3;
        startAngle = angleScale;
        phase = 0;

        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.setIdentityM(tempMatrix, 0);

        this.texture = texture;
        this.region.set(0, 0, width, height);

        setBufferSize(zOrder);
        acquire();
        return true;
    }

    @Override
    public void onLoad() {
    }

    /**
     * 透明度を指定する
     */
    public synchronized void setAlpha(int alpha) {
        // Maps 0..255 to 0..1, so 128 gives about 0.502; DIFF_ALPHA makes the next ensureBuffers
        // rewrite the colors.
        this.alpha = alpha * 1.0f / 255.0f;
        dirtyFlags |= DIFF_ALPHA;
    }

    /**
     * Prepares the buffer for gl before drawing: drops names from another context, creates and
     * fully fills a buffer when none exists, then reapplies the wave when any dirty flag is set.
     */
    public boolean ensureBuffers(GL10 gl) {

        // Names from the old context are dropped, not deleted, and slices are cleared so they are
        // fetched again.
        if (this.glContext != null && this.glContext != gl && vertexBuffer != 0) {
            //GLコンテキストが変わったので、VBOを作り直す
            vertexBuffer = 0;
            glContext = null;
            slices = null;
        }
        if (vertexBuffer == 0) {
            int[] buffers = BufferPool.getIntArray(2);
            if (vertexBuffer != 0) {
                buffers[0] = vertexBuffer;
                GLES11.glDeleteBuffers(2, buffers, 0);
                vertexBuffer = 0;
            }
            // One name is generated and kept.
            GLES11.glGenBuffers(1, buffers, 0);
            vertexBuffer = buffers[0];
            if (vertexBuffer == 0) {
                BufferPool.checkGlError(gl);
            } else {
                glContext = gl;
                if (texture != null) {
                    slices = texture.getRegions(region.left, region.top, region.right, region.bottom);
                    sliceCount = slices.length;
                } else {
                    sliceCount = 1;
                }
                buildVertices(regionWidth, regionHeight, gridCols, gridRows);
                if (slices != null && slices.length != 0) {
                    TileRegion region = slices[0];
                    // Texture coordinates follow vertexCount colors of 16 bytes and vertexCount
                    // positions of 8 bytes; they are written here once, not by updateWave.
                    updateBufferRange(vertexCount * 4 * 4 + vertexCount * 2 * 4, region.coords[0], region.coords[1], region.coords[2], region.coords[3]);
                }

                // Forces updateWave in this same call, since buildVertices wrote positions without
                // the wave offset.
                dirtyFlags = ALL;
            }

            // Model matrix is translate(offsetX, offsetY) times scale, so vertices are scaled
            // first: offset (10, 20) and scale 2 map (5, 5) to (20, 30). It is recomputed only
            // when a buffer name is generated.
            RenderInfo info = EngineCore.viewport.getRenderInfo();

            Matrix.setIdentityM(tempMatrix, 0);
            Matrix.translateM(tempMatrix, 0, info.offsetX, info.offsetY, 0);
            System.arraycopy(tempMatrix, 0, modelMatrix, 0, modelMatrix.length);

            Matrix.scaleM(modelMatrix, 0, info.scale, info.scale, 1);
        }

        if ((dirtyFlags & ALL) != 0) {
            // Amplitude falls linearly from startAngle to 0 over the phase range: setPhase(128)
            // gives phase about 90.4, amplitude about 89.6 and angle 3 * 90.4 / 180, about 1.51.
            float amplitude = startAngle - startAngle * phase / angleScale;
            // Holds at 0 for phases beyond angleScale, which setPhase values over 255 produce.
            if (amplitude < 0) {
                amplitude = 0;
            }
            float angle = waveAmplitude * phase / angleScale;

            updateWave(amplitude, angle);

            dirtyFlags = 0;
        }

        return true;
    }

    /**
     * Phaseを設定する
     */
    public synchronized void setPhase(int phase) {
        // Maps 0..255 onto 0..angleScale, so 255 gives 180, where the amplitude reaches 0; all
        // flags are set so the next draw reapplies the wave.
        this.phase = (angleScale) * phase / 255.0f;
        dirtyFlags = ALL;
    }

    /**
     * Queues buffer deletion when the object is collected; errors from the superclass finalizer
     * are printed rather than thrown.
     */
    @Override
    protected void finalize() {
        try {
            releaseBuffer();
        } finally {
            try {
                super.finalize();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
