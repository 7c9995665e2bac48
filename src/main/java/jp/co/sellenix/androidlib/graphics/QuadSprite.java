/*
 * Renders one regionWidth by regionHeight rectangle as a grid of cells, each split into two
 * triangles, from one vertex buffer object laid out as all vertex colors, then all positions, then
 * all texture coordinates. Setters only record state under the object lock and raise gridChanged
 * or dirty. draw calls ensureBuffers, which creates the buffer on first use or after a GL context
 * change, rebuilds positions through buildVertices and refills texture coordinates through
 * fillQuadRange. Every cell gets the texture coordinates of the first slice from
 * Texture.getRegions, and draw binds that slice's tile.
 */
package jp.co.sellenix.androidlib.graphics;

import android.opengl.GLES11;
import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL10;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.util.LogUtil;

/**
 * 四角形を格子状に分割して描画するスプライト
 */
public class QuadSprite extends RenderObject
{
	private GL10 glContext = null;
	/**
	 * Holds all per-vertex data: colors from byte 0, positions from vertexCount * 16, texture
	 * coordinates from vertexCount * 24.
	 */
	private int vertexBuffer = 0;
	private int colorBuffer = 0;
	private int vertexCount = 0;
	private int gridCols = 1;
	private int gridRows = 1;
	private int regionWidth = 0;
	private int regionHeight = 0;
	private volatile float alpha = 1;
	private float[] modelMatrix = null;
	private float[] tempMatrix = null;
	private Texture texture = null;
	private IntRect region = null;
	private TileRegion[] slices = null;
	private int sliceCount = 0;
	private int lastSliceCount = 0;
	/**
	 * Set when the region or grid changed; ensureBuffers then fetches the slices again and
	 * rewrites the texture coordinates.
	 */
	private boolean dirty = false;
	private boolean gridChanged = false;
	//glDrawArraysの描画モード(GL_TRIANGLES)
	private int drawMode = GL10.GL_TRIANGLES;
	VertexRange[] vertexRanges = null;
	final int vertexStride;

	public QuadSprite()
	{
		vertexStride = 8;
		glContext = null;
		vertexBuffer = 0;
		colorBuffer = 0;
		vertexRanges = new VertexRange[16];
		modelMatrix = new float[16];
		tempMatrix = new float[16];
		region = new IntRect();
		dirty = true;
	}

	/**
	 * 全マスに同じテクスチャ座標を書き込む
	 */
	private void fillQuadRange(int offset, float left, float top, float right, float bottom)
	{
		// Writes one texture rectangle into all vertexCount vertices at byte offset offset; it
		// does nothing without vertices or a buffer, or when the pool yields no array.
		int arraySize = vertexCount;
		if (arraySize <= 0 || vertexBuffer == 0)
			return;
		// Two floats per vertex; the loops below write gridRows * gridCols * 12 floats, which
		// matches only while vertexCount is gridRows * gridCols * 6, as buildVertices sets it.
		float[] arrays = BufferPool.getZeroedFloatArrayAlt2(arraySize * 2);
		if (arrays == null)
		{
			return;
		}
		{
			int index = 0;
			// Same cell and vertex order as buildVertices, so the nth coordinate pair lands on the
			// nth position.
			for (int row = 0; row < gridRows; row++)//行数
			{
				for (int col = 0; col < gridCols; col++)
				{
					arrays[index++] = left;//左上
					arrays[index++] = top;

					arrays[index++] = left;//左下
					arrays[index++] = bottom;

					arrays[index++] = right;//右上
					arrays[index++] = top;

					arrays[index++] = right;//右上
					arrays[index++] = top;

					arrays[index++] = left;//左下
					arrays[index++] = bottom;

					arrays[index++] = right;//右下
					arrays[index++] = bottom;
				}
			}
		}

		GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, vertexBuffer);
		// Byte size is two 4-byte floats per vertex: a 2 by 2 grid has 24 vertices, so 192 bytes
		// are written at offset 24 * 24 = 576.
		GLES11.glBufferSubData(GLES11.GL_ARRAY_BUFFER,
			offset,
			arraySize * 2 * 4,
			BufferPool.getFloatBufferAlt2(arrays));

		GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);

	}

	/**
	 * Deletion is queued to the GL thread only while the engine context is the one that made the
	 * names. The fields are cleared in every case, so the next ensureBuffers generates new names.
	 */
	private void releaseBuffers()
	{
		if (vertexBuffer != 0 & EngineCore.glSurfaceView != null & EngineCore.gl != null & EngineCore.gl == glContext)
		{
			//後片付けは、GLSurfaceView.Renderer.onDrawFrame()中で行うのが基本
			{
				BufferDeleteTask task = new BufferDeleteTask();
				task.setup(glContext, vertexBuffer, null);
				EngineCore.glSurfaceView.queueEvent2(task);
			}
		}
		if (colorBuffer != 0 & EngineCore.glSurfaceView != null & EngineCore.gl != null & EngineCore.gl == glContext)
		{
			BufferDeleteTask task = new BufferDeleteTask();
			task.setup(glContext, colorBuffer, null);
			EngineCore.glSurfaceView.queueEvent2(task);
		}
		vertexBuffer = 0;
		colorBuffer = 0;
		glContext = null;
	}

	@Override
	protected void onDispose()
	{
		releaseBuffers();
		regionWidth = 0;
		regionHeight = 0;
		gridCols = 1;
		gridRows = 1;
		texture = null;
		dirty = false;
	}

	/**
	 * 格子の分割数を設定する
	 *
	 * @param x 格子の列数
	 * @param y 格子の行数
	 */
	public synchronized void setGridSize(int x, int y)
	{
		this.gridCols = x;
		this.gridRows = y;
		// dirty refreshes only tex coords. Grid positions are rebuilt on the next ensureBuffers.
		gridChanged = true;
		dirty = true;
	}

	/**
	 * スライス領域
	 */
	public synchronized void setRegion(int l, int t, int r, int b)
	{
		region.set(l, t, r, b);
		dirty = true;
	}

	/**
	 * Runs under the object lock, so setters cannot change state between ensureBuffers and the
	 * draw calls.
	 */
	@Override
	public synchronized void draw(GL10 gl)
	{
		boolean bufferAcquired = ensureBuffers(gl);
		if (vertexBuffer == 0 || colorBuffer == 0 || !bufferAcquired)
		{
			return;
		}
		GlStateCache.setColorArrayEnabled(true);
		GlStateCache.setVertexArrayEnabled(true);
		//Drawing
		{
			GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, vertexBuffer);


			boolean isSpriteMode = (slices == null || slices.length == 0) ? true : false;
			gl.glPushMatrix();
			{
				gl.glLoadIdentity();
				gl.glMultMatrixf(modelMatrix, 0);
				GlStateCache.setBlendMode(BlendMode.Normal);
				if (texture != null && !isSpriteMode)
				{
					GlStateCache.setTextureEnabled(true);
					GlStateCache.setTexCoordArrayEnabled(true);
					// Only the first slice's tile is bound; every cell samples it with the
					// coordinates fillQuadRange wrote.
					texture.bind(gl, slices[0].col, slices[0].row);
					//頂点定義
					GLES11.glColorPointer(4, GLES11.GL_FLOAT, 0, 0);
					GLES11.glVertexPointer(2, GLES11.GL_FLOAT, 0, vertexCount * 4 * 4);
					GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, vertexCount * 4 * 4 + vertexCount * 2 * 4);
					GLES11.glDrawArrays(drawMode,
						0,
						vertexCount);
				}
				else
				{
					GlStateCache.setTextureEnabled(false);
					GlStateCache.setTexCoordArrayEnabled(false);
					//頂点定義
					GLES11.glColorPointer(4, GLES11.GL_FLOAT, 0, 0);
					GLES11.glVertexPointer(2, GLES11.GL_FLOAT, 0, vertexCount * 4 * 4);
					GLES11.glDrawArrays(drawMode,
						0,
						vertexCount);
				}
			}
			gl.glPopMatrix();
		}
	}

	/**
	 * Resets to a 1 by 1 grid covering the whole width by height area and returns false for a zero
	 * or negative size. Buffers are built on the next draw, not here.
	 */
	public synchronized boolean init(Texture texture, int width, int height, int zOrder)
	{
		onDispose();
		if (width <= 0 || height <= 0)
		{
			return false;
		}
		this.regionWidth = width;
		this.regionHeight = height;

		gridCols = 1;
		gridRows = 1;

		Matrix.setIdentityM(modelMatrix, 0);
		Matrix.setIdentityM(tempMatrix, 0);

		this.texture = texture;
		this.region.set(0, 0, width, height);

		setBufferSize(zOrder);
		acquire();
		return true;
	}

	@Override
	public void onLoad()
	{
	}

	/**
	 * 頂点座標と頂点カラーのバッファを作成する。
	 *
	 * @param width 領域の幅
	 * @param height 領域の高さ
	 * @param ww 横の分割数
	 * @param hh 縦の分割数
	 */
	public void buildVertices(int width, int height, int ww, int hh)
	{
		//格子の１マスごとの描画ドット幅
		float w = (float) width / ww;
		//格子の１マスごとの描画ドット高さ
		float h = (float) height / hh;
		int arraySize = ww * hh * 6;
		float[] vertices3 = BufferPool.getZeroedFloatArrayAlt(arraySize * 2);
		if (vertices3 == null)
		{
			return;
		}
		float[] colorArray = BufferPool.getZeroedFloatArray(arraySize * 4);
		if (colorArray == null)
		{
			return;
		}
		{
			int cnt = 0;
			//頂点の元座標の位置
			float x = 0;
			float y = 0;

			vertexCount = arraySize;
			gridCols = ww;
			gridRows = hh;

			for (int row = 0; row < hh; row++)//行数
			{
				// Cell width w is width / ww: with width 200 and ww 4, x runs 0, 50, 100, 150 and
				// is reset to 0 after each row.
				for (int col = 0; col < ww; col++, x += w)
				{

					// Two triangles per cell share the diagonal from top-right to bottom-left.
					float nx = x + w;
					float ny = y + h;
					//1マスを2つの三角形として登録する

					vertices3[cnt++] = x;
					vertices3[cnt++] = y;

					vertices3[cnt++] = x;
					vertices3[cnt++] = ny;

					vertices3[cnt++] = nx;
					vertices3[cnt++] = y;

					vertices3[cnt++] = nx;
					vertices3[cnt++] = y;

					vertices3[cnt++] = x;
					vertices3[cnt++] = ny;

					vertices3[cnt++] = nx;
					vertices3[cnt++] = ny;

				}
				y += h;
				x = 0;
			}
			//テクスチャ座標は後続のfillQuadRange()で行っている。

			colorArray[0] = 1.0f;
			colorArray[1] = 1.0f;
			colorArray[2] = 1.0f;
			colorArray[3] = alpha;
			int cIndex = 4;
			for (int i = 0; i < arraySize - 1; i++)
			{
				colorArray[cIndex] = colorArray[0];
				colorArray[++cIndex] = colorArray[1];
				colorArray[++cIndex] = colorArray[2];
				colorArray[++cIndex] = colorArray[3];
				++cIndex;
			}

			GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, vertexBuffer);
			// glBufferData with null reallocates all three sections, which leaves the texture
			// coordinates undefined until fillQuadRange writes them.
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

			drawMode = GL10.GL_TRIANGLES;
		}
	}

	/**
	 * Prepares the buffer for gl before each draw: drops names from another context, rebuilds
	 * positions after a grid change, creates and fills a buffer when none exists, then refreshes
	 * slices and texture coordinates if dirty.
	 */
	public boolean ensureBuffers(GL10 gl)
	{
		if (this.glContext != null && this.glContext != gl && vertexBuffer != 0)
		{
			//GLコンテキストが変わったので、VBOを作り直す
			vertexBuffer = 0;
			colorBuffer = 0;
			this.glContext = null;
			this.slices = null;
		}
		if (vertexBuffer != 0 && gridChanged)
		{
			// Rebuilding reallocates the buffer and discards the texture coordinates; setGridSize
			// also set dirty, so the block at the end refills them.
			buildVertices(regionWidth, regionHeight, gridCols, gridRows);
		}
		gridChanged = false;
		if (vertexBuffer == 0)
		{
			int[] buffers = BufferPool.getIntArray(2);
			if (vertexBuffer != 0)
			{
				buffers[0] = vertexBuffer;
				GLES11.glDeleteBuffers(2, buffers, 0);
				vertexBuffer = 0;
			}
			GLES11.glGenBuffers(2, buffers, 0);//name返す

			vertexBuffer = buffers[0];
			colorBuffer = buffers[1];

			if (vertexBuffer == 0)
			{
				BufferPool.checkGlError(gl);
			}
			else
			{
				this.glContext = gl;
				LogUtil.error("VBOを作成します");
				buildVertices(regionWidth, regionHeight, gridCols, gridRows);

				dirty = true;
			}

			// Model matrix is translate(offsetX, offsetY) times scale, so vertices are scaled
			// first: offset (10, 20) and scale 2 map (5, 5) to (20, 30). It is recomputed only
			// when names are generated.
			RenderInfo info = EngineCore.viewport.getRenderInfo();

			Matrix.setIdentityM(tempMatrix, 0);
			Matrix.translateM(tempMatrix, 0, info.offsetX, info.offsetY, 0);
			System.arraycopy(tempMatrix, 0, modelMatrix, 0, modelMatrix.length);

			Matrix.scaleM(modelMatrix, 0, info.scale, info.scale, 1);
		}

		if (dirty)
		{
			if (texture != null)
			{
				slices = texture.getRegions(region.left, region.top, region.right, region.bottom);
				sliceCount = slices.length;
			}
			else
			{
				sliceCount = 1;
			}
			if (slices != null && slices.length != 0)
			{
				TileRegion region = slices[0];
				// Texture coordinates follow vertexCount colors of 16 bytes and vertexCount
				// positions of 8 bytes.
				fillQuadRange(vertexCount * 4 * 4 + vertexCount * 2 * 4, region.coords[0], region.coords[1], region.coords[2], region.coords[3]);
			}
			dirty = false;
		}

		return true;
	}

	@Override
	protected void finalize()
	{
		try
		{
			releaseBuffers();
		}
		finally
		{
			try
			{
				super.finalize();
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
	}
}
