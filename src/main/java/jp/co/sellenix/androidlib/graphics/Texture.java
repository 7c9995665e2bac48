/*
 * Loads an image file into OpenGL ES textures, splitting it into up to 12 by 12 cells laid out by
 * the packer, with one GL texture per cell. Files ending in ".pt2" are read as one or more page
 * files whose compressed blocks are expanded by native routines. Other files are decoded with
 * BitmapFactory and converted to RGBA by native code. load() hands the work to TextureThread,
 * whose OnTextureThread methods prepare each cell in static buffers and queue a TextureLoader on
 * the GL thread, waiting until finishLoad clears pending. bind() rebuilds the texture
 * synchronously through loadFromFile or createEmpty when the GL context differs from the one the
 * cell was made in.
 */
package jp.co.sellenix.androidlib.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES10;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.io.FileLoader;
import jp.co.sellenix.androidlib.util.LogUtil;

public class Texture
{
	/**
	 * Every shown path that fills expandByteBuffer or expandIntBuffer holds this monitor, because
	 * those buffers are static and shared by every Texture.
	 */
	public static Object lock = new Object();
	/**
	 * Set to 1 once a cell's pixels are prepared on the texture thread, and to 2 after a
	 * synchronous upload in loadFromFile. It is volatile so other threads read the latest value.
	 */
	public static volatile int loadState	= 0;
	/**
	 * Holds the GL id last bound by bind(), or -1 after resetBinding or a rebuild.
	 */
	private static int boundTexture = -1;
	
	/**
	 * Holds the raw compressed block read from a stream. A block larger than its 1 MiB + 1 KiB
	 * size makes expandPt2 fail.
	 */
	private static byte[] expandBuffer		= null;
	private static ByteBuffer  expandByteBuffer = null;
	private static IntBuffer   expandIntBuffer  = null;
	
	private static int[]  pixelBuffer = null;
	private static BitmapFactory.Options decodeOptions = null;
	private static byte[] scratch  = new byte[1024];
	
	static {
		if (expandIntBuffer == null) {
			expandBuffer = new byte[1024*1024 + 1024];
			expandByteBuffer= ByteBuffer.allocateDirect(1024*1024 + 1024);
			// Big-endian order means each int written through expandIntBuffer is stored most
			// significant byte first in the bytes glTexImage2D reads.
			expandByteBuffer.order(ByteOrder.BIG_ENDIAN);
			// The IntBuffer view shares memory with expandByteBuffer. copyBitmapPixels can fill
			// the int view while ReflectToneCurve works on the same pixels through the byte view.
			expandIntBuffer	= expandByteBuffer.asIntBuffer();
		}
		if (pixelBuffer == null) {
			// Max Use 1M Byte 
			pixelBuffer	= new int[512*512];
		}
		// Decodes at the file's full size with no sampling, scaling or dithering, into ARGB_8888,
		// so bitmap dimensions match the packer layout. These options and their temp storage are
		// shared by every instance.
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inJustDecodeBounds	= false;
		decodeOptions.inDither		= false;
		decodeOptions.inPurgeable	= true;
		decodeOptions.inSampleSize	= 1;
		decodeOptions.inScaled		= false;
		decodeOptions.mCancel		= false;
		decodeOptions.inPreferredConfig	= Bitmap.Config.ARGB_8888;
		decodeOptions.inTempStorage = new byte[16 * 1024];
	}
	
	/**
	 * Prefilled with 128 loaders and 128 deleters. Callers pop under the pool's monitor, create a
	 * new object when the pool is empty, and pass the pool itself in setup.
	 */
	static private Stack loaderPool	= new Stack();
	static private Stack deleterPool= new Stack();
	static {
		for (int i = 0; i < 128; ++i) {
			loaderPool.push(new TextureLoader());
			deleterPool.push(new TextureDeleter());
		}
	}
	
	/**
	 * Each pooled array has 144 slots, one for each cell index cellIndex can return (0 to 143).
	 */
	static private Stack intArrayPool	= new Stack();
	static private Stack glArrayPool	= new Stack();
	static {
		for (int i = 0; i < 128; ++i) {
			int[] a = new int[144];
			GL10[] b = new GL10[144];
			for (int j = 0; j < a.length; ++j) {
				a[j] = 0;
			}
			for (int j = 0; j < b.length; ++j) {
				b[j] = null;
			}
			intArrayPool.push(a);
			glArrayPool.push(b);
		}
	}
	
	// fields
	final private boolean	filterEnabled = true;
	final public int		bitDepth = 8;
	/**
	 * ready gates bind(). pending is raised before a TextureLoader is queued and lowered by
	 * finishLoad. When failed is set, bind() skips rebuilding.
	 */
	private volatile boolean	ready;
	private volatile boolean	pending;
	private volatile boolean	failed;
	private int width;
	private int height;
	/**
	 * For each cell index, texIds holds the GL texture id and glContexts the GL10 it was created
	 * in. bind() compares the latter with its argument to detect a changed context.
	 */
	private int[]   	   texIds;
	private GL10[]      glContexts;
	/**
	 * Stays null for textures made from a size only, which tells bind() to rebuild with
	 * createEmpty instead of loadFromFile.
	 */
	private String      sourcePath;
	private byte[]      toneCurve;
	private Bitmap      bitmap;
	/**
	 * When true and debug mode is off, load() always swaps a ".png" name for its ".pt2" twin.
	 */
	private boolean     preferPt2			= true;
	private TexturePacker packer			= new TexturePacker();
	
	/**
	 * Forgets the cached binding so the next bind() calls glBindTexture again. The gl argument is
	 * not used.
	 */
	public static void resetBinding(GL10 gl)
	{
		GlStateCache.setTextureEnabled(false);
		boundTexture = -1;
	}

	private native void ReflectToneCurve(ByteBuffer mapBuf, int Len, byte[] Table);
	private native void VerticalFilter32(ByteBuffer decodeBuffer, int width, int height);
	private native void VerticalFilter8(ByteBuffer decodeBuffer, int width, int height);
	private native void DeLZSSArray(ByteBuffer mapBuf, byte[] buf);
	private native void DeLZSSArrayToneCurve(ByteBuffer mapBuf, byte[] buf, byte[] Table);
	private native void DeLZ77(ByteBuffer mapBuf, int Len);
	private native void DeLZ77ToneCurve(ByteBuffer mapBuf, int Len, byte[] Table);
	private native void ARGB2IntBufRGBA(int[] src, IntBuffer intbuf,int pixNum);
	
	/**
	 * Zeroes the array before returning it to the pool, so a stale id cannot survive into another
	 * texture. A null array is ignored.
	 */
	private static void recycleIntArray(int[] a)
	{
		if (a != null) {
			final int count = a.length;
			for (int i = 0; i < count; ++i) {
				a[i] = 0;
			}
			synchronized (intArrayPool) {
				intArrayPool.push(a);
			}
		}
	}
	
	private static void recycleGlArray(GL10[] a)
	{
		if (a != null) {
			final int count = a.length;
			for (int i = 0; i < count; ++i) {
				a[i] = null;
			}
			synchronized (glArrayPool) {
				glArrayPool.push(a);
			}
		}
	}
	
	/**
	 * Reads exactly Len1 compressed bytes, expands them into decodeBuffer with the routine chosen
	 * by version, then applies the vertical filter for ptype 1 (32-bit) or 2 (8-bit) over pS by pT
	 * pixels. It returns false on an oversized block, an early end of stream, or an IOException.
	 */
	private boolean expandPt2(ByteBuffer decodeBuffer, InputStream is, int Len1, byte[]tbl, int version, int pS, int pT, int ptype)
	{
		try {
			int power =1;
			while (power < Len1) {
				power	= power << 1;
			}
			final byte[] buf = expandBuffer;
			if (buf.length < Len1) {
				LogUtil.error("Texture::expandPt2 BufferSize Over!! BufferSize["+buf.length+"] RequestRead["+Len1+"]");
				return false;
			}
			int got = 0;
			// read may return fewer bytes than asked, so it loops until Len1 bytes are in. A
			// negative count means the stream ended early.
			while (got < Len1) {
				final int n = is.read(buf, got, Len1 - got);
				if (n < 0) {
					LogUtil.error("Texture::expandPt2 Unexpected end of stream. Read["+got+"] RequestRead["+Len1+"]");
					return false;
				}
				got += n;
			}
			if (version == 0x0100) {
				// The compressed bytes are placed at the end of decodeBuffer, and their start
				// offset is what the native call receives. Example: with capacity 1049600 and Len1
				// 1000, the data sits from 1048600 and offset is 1048600.
				int offset = decodeBuffer.capacity() - Len1;
				decodeBuffer.clear();
				decodeBuffer.position(offset);
				decodeBuffer.put(buf, 0, Len1);
				decodeBuffer.position(0);
				if (tbl == null) {
					DeLZ77(decodeBuffer, offset);
				} else {
					DeLZ77ToneCurve(decodeBuffer, offset, tbl);
				}
			} else if (version == 0x0101) {
				// This format reads straight from the byte array, so decodeBuffer is only reset to
				// position 0.
				decodeBuffer.clear();
				if (tbl == null) {
					DeLZSSArray(decodeBuffer, buf);
				} else {
					DeLZSSArrayToneCurve(decodeBuffer, buf, tbl);
				}
			} else {
				LogUtil.error("unknown format version");
			}
			if (ptype == 1) {
				VerticalFilter32(decodeBuffer, pS, pT);
			} else if (ptype == 2) {
				VerticalFilter8(decodeBuffer, pS, pT);
			}
		} catch (IOException e) {
			LogUtil.error("expandPt2 Error!! "+e.getMessage());
			return false;
		}
		
		return true;
	}
	
	/**
	 * Rebuilds the texture synchronously on the calling GL thread, as used by bind(). It returns
	 * false for a null gl or path, a file that will not open, a short header or cell table, or a
	 * failed decode. Both branches recycle the bitmap and close every stream in their finally
	 * blocks.
	 */
	private boolean loadFromFile(GL10 gl, String path, byte[] toneCurve)
	{
		if (gl == null) {
			return false;
		}
		if (path == null) {
			return false;
		}

		InputStream[] is = new InputStream[8];
		String[] paths = null;
		boolean usePt2 = false;
		// path must be at least four characters long, or substring throws.
		if (".pt2".equals(path.substring(path.length()-4, path.length()))) {
			usePt2 = true;
		}
		if (usePt2) {
			final int texCount = 8;
			try {
				// convertNames may give several page file names for one texture, and null means
				// the path itself is the only page. The stream array has room for eight.
				String[] tfs = EngineCore.storage.convertNames(path);
				paths = tfs != null ? tfs : new String[] { path };
				for (int i = 0; i < paths.length; ++i) {
					LogUtil.debug("resTexture: " + i + " " + paths[i]);
					is[i] = FileLoader.open(paths[i]);
					if (is[i] == null) {
						return false;
					}
				}
				// Each page starts with a 16-byte header. Bytes 0-1 (little-endian) become the
				// format version handed to expandPt2, and byte 11 becomes the filter type.
				final byte[][] header = new byte[texCount][2 * 8];
				final int[] divTile = new int[texCount];
				final int[] divFmt = new int[texCount];
				for (int i = 0; i < paths.length; ++i) {
					try {
						new DataInputStream(is[i]).readFully(header[i]);
					} catch (IOException e) {
						return false;
					}
					divTile[i] = (header[i][1] & 0xFF) << 8 | (header[i][0] & 0xFF);
					divFmt[i] = header[i][11];
				}
				// All pages must share the same column and row counts (bytes 8 and 9), or loading
				// fails. A mismatch between bytes 14-15 and the next page's bytes 12-13 is only
				// logged.
				for (int i = 0; i < paths.length - 1; ++i) {
					if (header[i][8] != header[i + 1][8] || header[i][9] != header[i + 1][9]) {
						LogUtil.error("divcount mismatch");
						return false;
					}
					if (header[i][14] != header[i + 1][12] || header[i][15] != header[i + 1][13]) {
						LogUtil.error("baseCRC mismatch");
					}
				}
				// Width and height are little-endian 16-bit values. For example, byte 4 = 0x00 and
				// byte 5 = 0x02 give width 512.
				this.width = (header[0][5] & 0xFF) << 8 | (header[0][4] & 0xFF);
				this.height = (header[0][7] & 0xFF) << 8 | (header[0][6] & 0xFF);
				final int divCountTmp = (header[0][8] & 0xFF) * (header[0][9] & 0xFF);
				final int divX = header[0][8] & 0xFF;
				final int divY = header[0][9] & 0xFF;
				// After the headers, each page holds a 16-byte record per cell in row-major order.
				// Bytes 4-7 and 8-11 are little-endian 32-bit values, and bytes 12-15 give the
				// cell width and height.
				final byte[][][] divInfo = new byte[texCount][divCountTmp][8 * 2];
				int di = 0;
				for (int j = 0; j < divY; ++j) {
					for (int i = 0; i < divX; ++i) {
						try {
							for (int k = 0; k < paths.length; ++k) {
								new DataInputStream(is[k]).readFully(divInfo[k][di]);
							}
							di++;
						} catch (IOException e) {
							// On a short read, every stream is closed and nulled so the outer
							// finally has nothing left to close twice.
							for (int k = 0; k < paths.length; ++k) {
								if (is[k] != null) {
									try {
										is[k].close();
									} catch (IOException e2) {
										// ignore
									} finally {
										is[k] = null;
									}
								}
							}
							if (bitmap != null) {
								bitmap.recycle();
							}
							bitmap = null;
							return false;
						}
					}
				}
				packer.initDefault();
				packer.layout(this.width, this.height);
				// The old arrays go back to the pool before fresh zeroed ones are taken, so a
				// rebuild never leaks pooled arrays.
				recycleIntArray(texIds);
				texIds = obtainIntArray();
				recycleGlArray(glContexts);
				glContexts = obtainGlArray();
				final int[] p2O = new int[texCount];
				final int[] p2S = new int[texCount];
				for (int j = 0; j < divY; ++j) {
					for (int i = 0; i < divX; ++i) {
						final int divNum = j * divX + i;
						// Cells past the twelfth column or row get index -1 and are skipped.
						final int aIndex = cellIndex(i, j);
						if (aIndex < 0) {
							continue;
						}
						Arrays.fill(p2O, 0);
						Arrays.fill(p2S, 0);
						final int pW = (divInfo[0][divNum][13] & 0xFF) << 8 | (divInfo[0][divNum][12] & 0xFF);
						final int pH = (divInfo[0][divNum][15] & 0xFF) << 8 | (divInfo[0][divNum][14] & 0xFF);
						// The lock spans decoding through upload, so no other thread can overwrite
						// the shared buffer between the two steps.
						synchronized (lock) {
							// Pages are expanded into the same buffer one after another, last page
							// first, so the upload that follows sees the buffer after page 0 was
							// processed.
							for (int k = paths.length - 1; k >= 0; --k) {
								p2O[k] = (divInfo[k][divNum][7] & 0xFF) << 24 | (divInfo[k][divNum][6] & 0xFF) << 16
										| (divInfo[k][divNum][5] & 0xFF) << 8 | (divInfo[k][divNum][4] & 0xFF);
								p2S[k] = (divInfo[k][divNum][11] & 0xFF) << 24 | (divInfo[k][divNum][10] & 0xFF) << 16
										| (divInfo[k][divNum][9] & 0xFF) << 8 | (divInfo[k][divNum][8] & 0xFF);
								if (!expandPt2(expandByteBuffer, is[k], p2S[k], toneCurve,
										divTile[k], pW, pH, divFmt[k])) {
									for (int n = 0; n < paths.length; ++n) {
										if (is[n] != null) {
											try {
												is[n].close();
											} catch (IOException e2) {
												// ignore
											} finally {
												is[n] = null;
											}
										}
									}
									if (bitmap != null) {
										bitmap.recycle();
									}
									bitmap = null;
									return false;
								}
							}
							// Uploads the pW by pH cell from the shared buffer as cell aIndex,
							// recording gl for it.
							createGlTexture(gl, expandIntBuffer, aIndex, pW, pH);
							loadState = 2;
							System.gc();
						}
					}
				}
			} finally {
				for (int i = 0; i < paths.length; ++i) {
					if (is[i] != null) {
						try {
							is[i].close();
						} catch (IOException e) {
							// ignore
						} finally {
							is[i] = null;
						}
					}
				}
				if (bitmap != null) {
					bitmap.recycle();
				}
				bitmap = null;
			}
		} else {
			try {
				is[0] = FileLoader.open(path);
				if (is[0] == null) {
					return false;
				}
				// Non-".pt2" files are decoded whole into one bitmap, and the packer's grid then
				// picks out each cell.
				bitmap = BitmapFactory.decodeStream(is[0], null, decodeOptions);
				if (bitmap == null) {
					return false;
				}
				width	= bitmap.getWidth();
				height	= bitmap.getHeight();
				
				packer.initDefault();
				packer.layout(width, height);
				recycleIntArray(texIds);
				texIds = obtainIntArray();
				recycleGlArray(glContexts);
				glContexts = obtainGlArray();
				final int col = packer.getColCount();
				final int row = packer.getRowCount();
				
				for (int j = 0; j < row; ++j) {
					for (int i = 0; i < col; ++i) {
						final int bx = packer.getColStart(i);
						final int by = packer.getRowStart(j);
						final int bw = packer.getColSize(i);
						final int bh = packer.getRowSize(j);
						final int aIndex = cellIndex(i, j);
						if (aIndex < 0) {
							continue;
						}
						synchronized (lock) {
							// The stride equals the cell width, so cell rows are packed back to
							// back. The tone curve then covers bw * bh * 4 bytes, for example 256
							// * 128 * 4 = 131072.
							copyBitmapPixels(expandIntBuffer, bw, bitmap, bx, by, bw, bh);
							if (toneCurve != null) {
								ReflectToneCurve(expandByteBuffer, bw * bh * 4, toneCurve);
							}
							createGlTexture(gl, expandIntBuffer, aIndex, bw, bh);
							loadState = 2;
						}
					}
				}
			} finally {
				if (is[0] != null) {
					try {
						is[0].close();
					} catch (IOException e2) {
						// ignore
					} finally {
						is[0] = null;
					}
				}
				if (bitmap != null) {
					bitmap.recycle();
				}
				bitmap = null;
			}
		}
		return true;
	}

	// cells form a 12 x 12 grid; returns -1 when out of range
	private static int cellIndex(int col, int row)
	{
		// For example, (3, 2) gives 27, and (12, 0) gives -1.
		if (col >= 0 && row >= 0 && col < 12 && row < 12) {
			return row * 12 + col;
		}
		return -1;
	}
	
	/**
	 * Pops a pooled 144-slot array, or allocates one when the pool is empty, and zeroes it on the
	 * way out.
	 */
	private static int[] obtainIntArray()
	{
		int[] a = null;
		synchronized (intArrayPool) {
			if (intArrayPool.empty()) {
				a = new int[144];
			} else {
				a = (int[]) intArrayPool.pop();
			}
		}
		final int count = a.length;
		for (int i = 0; i < count; ++i) {
			a[i] = 0;
		}
		return a;
	}

	private static GL10[] obtainGlArray()
	{
		GL10[] a = null;
		synchronized (glArrayPool) {
			if (glArrayPool.empty()) {
				a = new GL10[144];
			} else {
				a = (GL10[]) glArrayPool.pop();
			}
		}
		final int count = a.length;
		for (int i = 0; i < count; ++i) {
			a[i] = null;
		}
		return a;
	}

	/**
	 * Clears state only. GL ids are not deleted here, which is why release() calls
	 * releaseTextureIds first.
	 */
	private void resetFields()
	{
		ready		= false;
		pending		= false;
		failed		= false;
		sourcePath	= null;
		toneCurve	= null;
		height		= 0;
		width		= 0;
		bitmap		= null;
		texIds		= null;
		glContexts	= null;
		packer.initDefault();
	}

	/**
	 * Queues a TextureDeleter on the GL thread for each nonzero id created in the current
	 * EngineCore.gl. Ids from any other context are skipped, and nothing is queued when the view
	 * or gl is missing. The arrays are always pooled and nulled afterwards, which also makes the
	 * waiting loops in the OnTextureThread methods return false.
	 */
	private synchronized void releaseTextureIds()
	{
		if (texIds != null && EngineCore.glSurfaceView != null && EngineCore.gl != null && glContexts != null) {
			final int count = texIds.length;
			for (int i = 0; i < count; ++i) {
				if (texIds[i] == 0) {
					continue;
				}
				if (i >= glContexts.length) {
					continue;
				}
				if (glContexts[i] == null || glContexts[i] != EngineCore.gl) {
					continue;
				}
				TextureDeleter tdel = null;
				synchronized (deleterPool) {
					if (deleterPool.empty()) {
						tdel = new TextureDeleter();
					} else {
						tdel = (TextureDeleter)deleterPool.pop();
					}
				}
				tdel.setup(glContexts[i], deleterPool, texIds[i]);
				EngineCore.glSurfaceView.queueEvent2(tdel);
			}
		}
		recycleIntArray(texIds);
		recycleGlArray(glContexts);
		glContexts = null;
		texIds = null;
	}

	
	/**
	 * Clamps the region to the bitmap's edges, to the stride, and to pixelBuffer's capacity. It
	 * then copies it with getPixels and converts width * sizey pixels into buffer. Example: a
	 * bitmap 300 wide with px 256 and sizex 256 gives sizex 44, but rows stay 256 pixels apart.
	 */
	void copyBitmapPixels(IntBuffer buffer, int Stride, Bitmap bitmap, int px, int py, int sizex, int sizey)
	{
		long startTime = System.nanoTime();
		
		final int maxWidth = bitmap.getWidth();
		final int maxHeight = bitmap.getHeight();
		int width = Stride;
		
		if (px + sizex > maxWidth) {
			sizex = maxWidth - px;
		}
		if (py + sizey > maxHeight) {
			sizey = maxHeight - py;
		}
		if (sizex > width) {
			sizex = width;
		}
		if ((sizex*sizey) > pixelBuffer.length) {
			// Example: a sizex of 1024 gives at most 262144 / 1024 = 256 rows.
			sizey = pixelBuffer.length / sizex;
		}
		long getPixelsTime = System.nanoTime();
		bitmap.getPixels(pixelBuffer, 0, width, px, py, sizex, sizey);
		// Lets other threads run between the bitmap copy and the native conversion.
		Thread.yield();
		long afterBit2IntBufTime = 0;
		getPixelsTime = System.nanoTime() - getPixelsTime;
		
		afterBit2IntBufTime = System.nanoTime();
		final int pcount = width * sizey;
		ARGB2IntBufRGBA(pixelBuffer, buffer, pcount);
		afterBit2IntBufTime = System.nanoTime() - afterBit2IntBufTime;
	}
	
	public void setPreferPt2(boolean enableFlag)
	{
		preferPt2 = enableFlag;
	}
	
	public boolean isCreated()
	{
		return texIds != null ? true : false;
	}
	
	/**
	 * Cancels and releases whatever this texture held, then asks TextureThread to create an empty
	 * texture of the given size. It returns false when there is no GL view.
	 */
	public synchronized boolean load(int width, int height)
	{
		awaitIdle();
		
		if (EngineCore.glSurfaceView == null) {
			return false;
		}
		
		final TextureThread tt = TextureThread.getInstance();
		return tt.enqueueTexture(this, width, height);
	}

	public synchronized boolean load(String fileName)
	{
		return load(fileName, null);
	}
	
	public synchronized boolean load(String fileName, byte[] tone)
	{
		awaitIdle();
		
		if (EngineCore.glSurfaceView == null) {
			return false;
		}
		
		// A ".png" name becomes ".pt2" when not in debug mode and preferPt2 is set, when the name
		// contains '#', or when the ".pt2" file exists. For example, "ui/bg.png" becomes
		// "ui/bg.pt2".
		if (".png".equals(fileName.substring(fileName.length()-4, fileName.length()))) {
			String pt2FileName = fileName.substring(0, fileName.length()-4) + ".pt2";
			if (!EngineCore.debugMode && preferPt2) {
				fileName = pt2FileName;
			} else if (fileName.indexOf("#") != -1) {
				fileName = pt2FileName;
			} else if (FileLoader.exists(pt2FileName)) {
				fileName = pt2FileName;
			}
		}

		// Set after awaitIdle's release() has cleared them, so bind() can later reload the same
		// file with the same tone curve.
		sourcePath = new String(fileName);
		toneCurve = tone;
		
		final TextureThread tt = TextureThread.getInstance();
		return tt.enqueueEntry(this, fileName, tone);
	}
	
	/**
	 * Opens fileName, moves to realOffset and expands length bytes through expandPt2. It returns
	 * false on an open failure, a skip that makes no progress, or an IOException, and always
	 * closes the stream.
	 */
	boolean expandFromStream(ByteBuffer decodeBuffer, String fileName, int realOffset, int length, byte[] toneCurve, int version, int width, int height, int type)
	{
		final InputStream is = FileLoader.open(fileName);
		if (is == null) {
			return false;
		}
		boolean result = false;
		try {
			// skip may move less than asked, so it is repeated until the offset is reached.
			for (long left = realOffset; left > 0; ) {
				final long skipped = is.skip(left);
				if (skipped <= 0) {
					return false;
				}
				left -= skipped;
			}
			result = expandPt2(decodeBuffer, is, length, toneCurve, version, width, height, type);
		} catch (IOException e) {
			// ignore
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				// ignore
			}
		}
		return result;
	}
	
	/**
	 * Builds one empty cell synchronously on the calling GL thread. Its size is rounded up to
	 * powers of two, so 300 x 200 becomes 512 x 256. If the packer splits the size into more than
	 * one cell, this is only logged, and cell 0 is still created.
	 */
	synchronized boolean createEmpty(GL10 gl, int width, int height)
	{
		this.width	= width;
		this.height	= height;
		
		packer.setMaxSize((width >= height) ? width : height);
		packer.layout(width, height);
		recycleIntArray(texIds);
		texIds = obtainIntArray();
		recycleGlArray(glContexts);
		glContexts = obtainGlArray();
		
		final int col = packer.getColCount();
		final int row = packer.getRowCount();
		if (col > 1 || row > 1) {
			LogUtil.error("Texture::createEmptyTextureImp() Texture Split Failed ");
		}

		int power = 1;
		while (power < this.width) {
			power = power << 1;
		}
		int width_08 = power;
		power = 1;
		while (power < this.height) {
			power = power << 1;
		}
		int height_08 = power;
		
		final int aIndex = cellIndex(0, 0);
		// A null buffer makes glTexImage2D reserve storage without filling it.
		createGlTexture(gl, null, aIndex, width_08, height_08);
		return true;
	}
	
	/**
	 * Generates an id into texIds[aIndex], binds it, sets linear filtering and edge clamping,
	 * uploads RGBA bytes, and records gl for the cell. The GLES10 calls act on the GL context
	 * current on the calling thread. It returns false if texIds is null or aIndex is out of range.
	 */
	boolean createGlTexture(GL10 gl, Buffer buffer, int aIndex, int width_08, int height_08)
	{
		if (texIds == null) {
			return false;
		}
		if (aIndex >= texIds.length) {
			return false;
		}
		
		GlStateCache.setTextureEnabled(true);
		
		
		GLES10.glGenTextures(1, texIds, aIndex);
		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, texIds[aIndex]);
		BufferPool.checkGlError((GL10)null);
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, (float) GLES10.GL_LINEAR);
		BufferPool.checkGlError((GL10)null);
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, (float) GLES10.GL_LINEAR);
		BufferPool.checkGlError((GL10)null);
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_S, (float) GLES10.GL_CLAMP_TO_EDGE);
		BufferPool.checkGlError((GL10)null);
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_T, (float) GLES10.GL_CLAMP_TO_EDGE);
		BufferPool.checkGlError((GL10)null);
		GLES10.glTexImage2D(GLES10.GL_TEXTURE_2D, 0, GLES10.GL_RGBA, width_08, height_08, 0, GLES10.GL_RGBA, GLES10.GL_UNSIGNED_BYTE, buffer);
		BufferPool.checkGlError((GL10)null);

		if (glContexts != null) {
			if (aIndex < glContexts.length) {
				glContexts[aIndex] = gl;
				if (glContexts[aIndex] == null) {
					LogUtil.error("GL context is null at createTexture()");
				}
			}
		}
		return true;
	}

	public TileRegion[] getRegions(int x, int y, int width, int height)
	{
		return packer.getRegions(x, y, width, height);
	}

	/**
	 * Polls TextureThread every millisecond until it reports this texture's requests cancelled,
	 * then releases all GL ids and state. Every load therefore starts from an empty texture.
	 */
	public void awaitIdle()
	{
		final TextureThread tt = TextureThread.getInstance();
		while (!tt.cancelRequests(this)) {
			try {
				TimeUnit.MILLISECONDS.sleep(1);
			} catch (InterruptedException e) {
				//ignore
			}
		}
		release();
	}
	
	public void bind(GL10 gl)
	{
		bind(gl, 0, 0);
	}
	
	synchronized void setReady(boolean flag)
	{
		ready = flag;
	}

	/**
	 * Returns silently for a null gl, a texture not created or not ready, or an out-of-range cell.
	 * When the cell was made in another context, it frees the ids, rebuilds synchronously, and
	 * binds again once the rebuild succeeds.
	 */
	public synchronized void bind(GL10 gl, int x, int y)
	{
		if (gl == null) {
			return;
		}
		if (texIds == null) {
			return;
		}
		if (!ready) {
			return;
		}
		final int index = cellIndex(x, y);
		if (index < 0 || index >= texIds.length) {
			return;
		}
		if (glContexts == null) {
			LogUtil.error("m_gl==null on setTexture()");
		} else if (index >= glContexts.length) {
			LogUtil.error("index >= m_gl.length on setTexture()");
		} else if (glContexts[index] == null || glContexts[index] != gl) {
			// GL context is changed, rebuild the texture in the current context
			if (failed) {
				return;
			}
			// release GL resources
			releaseTextureIds();
			boolean result = false;
			if (sourcePath != null) {
				result = loadFromFile(gl, sourcePath, toneCurve);
			} else {
				result = createEmpty(gl, width, height);
			}
			if (result) {
				boundTexture = -1; // force rebind
				bind(gl, x, y);
			}
			return;
		}
		GlStateCache.setTextureEnabled(true);
		// Binds through the given gl and remembers the id in the static cache.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texIds[index]);
		boundTexture	= texIds[index];
	}
	
	// call from TextureThread
	synchronized boolean createOnTextureThread(int width, int height)
	{
		if (Thread.currentThread() != TextureThread.getInstance().getThread()) {
			LogUtil.error("create texture must be in TextureThread");
			return false;
		}
		
		this.width	= width;
		this.height	= height;
		
		packer.setMaxSize((width >= height) ? width : height);
		packer.layout(width, height);
		recycleIntArray(texIds);
		texIds = obtainIntArray();
		recycleGlArray(glContexts);
		glContexts = obtainGlArray();
		
		final int col = packer.getColCount();
		final int row = packer.getRowCount();
		if (col > 1 || row > 1) {
			LogUtil.error("Texture::createEmptyTextureImp() Texture Split Failed ");
		}

		int power = 1;
		while (power < this.width) {
			power = power << 1;
		}
		int width_08 = power;
		power = 1;
		while (power < this.height) {
			power = power << 1;
		}
		int height_08 = power;
		
		TextureLoader tl = null;
		synchronized (loaderPool) {
			if (loaderPool.empty()) {
				tl = new TextureLoader();
			} else {
				tl = (TextureLoader)loaderPool.pop();
			}
		}
		pending = true;
		tl.setTextureSource(this, null, cellIndex(0, 0), width_08, height_08, loaderPool);
		EngineCore.glSurfaceView.queueEvent2(tl);
		while (pending) {
			try {
				// wait(1) gives up this object's monitor, so the synchronized finishLoad and
				// release can run while this thread polls. A sleep would keep the monitor held.
				wait(1);
			} catch (InterruptedException e) {
				// ignore
			}
			if (texIds == null) {
				return false;
			}
		}
		return true;
	}
	
	// call from TextureThread
	synchronized boolean loadOnTextureThread(String fileName, byte[] toneCurve)
	{
		if (Thread.currentThread() != TextureThread.getInstance().getThread()) {
			LogUtil.error("create texture must be in TextureThread");
			return false;
		}

		boolean result = true;
		final int texCount = 8;
		String[] paths = null;
		final InputStream[] is = new InputStream[texCount];
		boolean usePt2 = false;
		if (".pt2".equals(fileName.substring(fileName.length()-4, fileName.length()))) {
			usePt2 = true;
		}
		if (usePt2) {
			try {
				String[] tfs = EngineCore.storage.convertNames(fileName);
				paths = tfs != null ? tfs : new String[] { fileName };
				for (int i = 0; i < paths.length; ++i) {
					is[i] = FileLoader.open(paths[i]);
					if (is[i] == null) {
						return false;
					}
				}
				final byte[][] header = new byte[texCount][2 * 8];
				final int[] divTile = new int[texCount];
				final int[] divFmt = new int[texCount];
				for (int i = 0; i < paths.length; ++i) {
					try {
						new DataInputStream(is[i]).readFully(header[i]);
					} catch (IOException e) {
						return false;
					}
					divTile[i] = (header[i][1] & 0xFF) << 8 | (header[i][0] & 0xFF);
					divFmt[i] = header[i][11];
				}
				for (int i = 0; i < paths.length - 1; ++i) {
					if (header[i][8] != header[i + 1][8] || header[i][9] != header[i + 1][9]) {
						LogUtil.error("divcount mismatch");
						return false;
					}
				}
				this.width = (header[0][5] & 0xFF) << 8 | (header[0][4] & 0xFF);
				this.height = (header[0][7] & 0xFF) << 8 | (header[0][6] & 0xFF);
				final int divCountTmp = (header[0][8] & 0xFF) * (header[0][9] & 0xFF);
				final int divX = header[0][8] & 0xFF;
				final int divY = header[0][9] & 0xFF;
				final byte[][][] divInfo = new byte[texCount][divCountTmp][8 * 2];
				int di = 0;
				for (int j = 0; j < divY; ++j) {
					for (int i = 0; i < divX; ++i) {
						for (int k = 0; k < paths.length; ++k) {
							try {
								new DataInputStream(is[k]).readFully(divInfo[k][di]);
							} catch (IOException e) {
								return false;
							}
						}
						di++;
					}
				}
				packer.initDefault();
				packer.layout(this.width, this.height);
				recycleIntArray(texIds);
				texIds = obtainIntArray();
				recycleGlArray(glContexts);
				glContexts = obtainGlArray();
				final int[] p2O = new int[texCount];
				final int[] p2S = new int[texCount];
				for (int j = 0; j < divY; ++j) {
					for (int i = 0; i < divX; ++i) {
						final int divNum = j * divX + i;
						final int aIndex = cellIndex(i, j);
						if (aIndex < 0) {
							continue;
						}
						Arrays.fill(p2O, 0);
						Arrays.fill(p2S, 0);
						final int pW = (divInfo[0][divNum][13] & 0xFF) << 8 | (divInfo[0][divNum][12] & 0xFF);
						final int pH = (divInfo[0][divNum][15] & 0xFF) << 8 | (divInfo[0][divNum][14] & 0xFF);
						// The lock covers only decoding. The GL upload happens later on the GL
						// thread, from the buffer and page data handed to the loader.
						synchronized (lock) {
							for (int k = paths.length - 1; k >= 0; --k) {
								p2O[k] = (divInfo[k][divNum][7] & 0xFF) << 24 | (divInfo[k][divNum][6] & 0xFF) << 16
										| (divInfo[k][divNum][5] & 0xFF) << 8 | (divInfo[k][divNum][4] & 0xFF);
								p2S[k] = (divInfo[k][divNum][11] & 0xFF) << 24 | (divInfo[k][divNum][10] & 0xFF) << 16
										| (divInfo[k][divNum][9] & 0xFF) << 8 | (divInfo[k][divNum][8] & 0xFF);
								if (!expandPt2(expandByteBuffer, is[k], p2S[k], toneCurve, divTile[k],
										pW, pH, divFmt[k])) {
									for (int n = 0; n < paths.length; ++n) {
										if (is[n] != null) {
											try {
												is[n].close();
											} catch (IOException e2) {
												// ignore
											} finally {
												is[n] = null;
											}
										}
									}
									if (bitmap != null) {
										bitmap.recycle();
									}
									bitmap = null;
									return false;
								}
								loadState = 1;
							}
							System.gc();
						}
						TextureLoader tl = null;
						synchronized (loaderPool) {
							if (loaderPool.empty()) {
								tl = new TextureLoader();
							} else {
								tl = (TextureLoader)loaderPool.pop();
							}
						}
						// Along with the buffer, the loader gets each page's offset, size, format
						// version and filter type for this cell.
						tl.setTextureSource(this, expandByteBuffer, aIndex, pW, pH, loaderPool);
						tl.setPageSource(paths, toneCurve, p2O, p2S, divTile, divFmt);
						pending = true;
						EngineCore.glSurfaceView.queueEvent2(tl);
						while (pending) {
							try {
								wait(1);
							} catch (InterruptedException e2) {
								// ignore
							}
							if (texIds == null) {
								return false;
							}
						}
					}
				}
			} finally {
				for (int i = 0; i < paths.length; ++i) {
					if (is[i] != null) {
						try {
							is[i].close();
						} catch (IOException e2) {
							// ignore
						} finally {
							is[i] = null;
						}
					}
				}
				if (bitmap != null) {
					bitmap.recycle();
				}
				bitmap = null;
			}
		} else {
			InputStream tmp = null;
			try {
				long startTime = System.nanoTime();
				tmp = FileLoader.open(fileName);
				if (tmp == null) {
					return false;
				}
				is[0] = tmp;
				tmp = null;

				bitmap = BitmapFactory.decodeStream(is[0], null, decodeOptions);
				if (bitmap == null) {
					return false;
				}
				LogUtil.debug("Create Bitmap " + TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime) + "ms");
				width = bitmap.getWidth();
				height = bitmap.getHeight();
				
				packer.initDefault();
				packer.layout(width, height);
				recycleIntArray(texIds);
				texIds = obtainIntArray();
				recycleGlArray(glContexts);
				glContexts = obtainGlArray();
				final int col = packer.getColCount();
				final int row = packer.getRowCount();
				
				for (int j = 0; j < row; ++j) {
					for (int i = 0; i < col; ++i) {
						final int bx = packer.getColStart(i);
						final int by = packer.getRowStart(j);
						final int bw = packer.getColSize(i);
						final int bh = packer.getRowSize(j);
						final int aIndex = cellIndex(i, j);
						if (aIndex < 0) {
							continue;
						}
						synchronized (lock) {
							copyBitmapPixels(expandIntBuffer, bw, bitmap, bx, by, bw, bh);
							if (toneCurve != null) {
								ReflectToneCurve(expandByteBuffer, bw * bh * 4, toneCurve);
							}
							loadState = 1;
						}
						TextureLoader tl = null;
						synchronized (loaderPool) {
							if (loaderPool.empty()) {
								tl = new TextureLoader();
							} else {
								tl = (TextureLoader)loaderPool.pop();
							}
						}
						// The loader also gets the bitmap region. The bitmap is recycled in the
						// finally block only after every cell's wait has ended.
						tl.setTextureSource(this, expandIntBuffer, aIndex, bw, bh, loaderPool);
						tl.setBitmapSource(bitmap, toneCurve, bx, by, bw, bh);
						pending = true;
						EngineCore.glSurfaceView.queueEvent2(tl);
						while (pending) {
							try {
								wait(1);
							} catch (InterruptedException e) {
								// ignore
							}
							if (texIds == null) {
								return false;
							}
						}
					}
				}
			} finally {
				if (is[0] != null) {
					try {
						is[0].close();
					} catch (IOException e) {
						// ignore
					} finally {
						is[0] = null;
					}
				}
				if (bitmap != null) {
					bitmap.recycle();
				}
				bitmap = null;
			}
		}
		// ready keeps the value the last finishLoad gave it. result is still true on this path.
		setReady(isReady());
		return result;
	}
	
	/**
	 * After this, sourcePath is null, so bind() does nothing until a new load.
	 */
	public void release()
	{
		releaseTextureIds();
		resetFields();
	}
	
	/**
	 * Called once per queued cell. It sets ready to that cell's outcome and releases the waiting
	 * loop.
	 */
	synchronized void finishLoad(boolean result)
	{
		ready = result;
		pending	= false;
	}
	
	public synchronized boolean isIdle()
	{
		final TextureThread tt = TextureThread.getInstance();
		return tt.isIdle(this);
	}
	
	public synchronized boolean isReady()
	{
		return ready;
	}
	
	public int getWidth()
	{
		return width;
	}
	
	public int getHeight()
	{
		return height;
	}
	
	/**
	 * Queues deletion of any ids made in the current context, and swallows every exception.
	 */
	@Override
	protected void finalize()
	{
		try {
			releaseTextureIds();
		} catch (Exception e) {
			// ignore
		} finally {
			try {
				super.finalize();
			} catch (Throwable e) {
				// ignore
			}
		}
	}

	/**
	 * A new texture starts with no ids and not ready, so bind() ignores it until a load completes.
	 */
	public Texture()
	{
		resetFields();
	}
}
