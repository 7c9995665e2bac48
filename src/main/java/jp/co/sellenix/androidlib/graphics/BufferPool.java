/*
 * Static caches of direct NIO buffers and primitive arrays that are reused rather than
 * reallocated. Buffers are cached per map, keyed by the source array's length, so a later request
 * with an array of the same length refills the same buffer. The separate plain, Alt and Alt2 maps
 * let a caller hold buffers of equal length at the same time. A single offscreen byte buffer is
 * replaced only when a larger size is requested, and checkGlError drains and logs GL errors in
 * debug mode.
 */
package jp.co.sellenix.androidlib.graphics;

import android.opengl.GLES10;
import android.opengl.GLU;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.util.LogUtil;

/**
 * ネイティブ配列とバイトバッファのプール
 */
public class BufferPool {

	/**
	 * オフスクリーンバッファ
	 * 
	 * 要求サイズが確保済みのサイズ以下なら再利用する
	 */
	private static ByteBuffer offscreenBuffer = null;
	/**
	 * A value of -1 means no offscreen buffer is held, so any positive request fails the reuse
	 * test.
	 */
	private static int offscreenWidth = -1;
	private static int offscreenHeight = -1;

	/** ネイティブ用配列を保持するハッシュマップ */
	private static Map intArrays = Collections.synchronizedMap(new HashMap());

	/** ネイティブ用配列を保持するハッシュマップ */
	private static Map floatArrays = Collections.synchronizedMap(new HashMap());
	/** ネイティブ用配列を保持するハッシュマップ */
	private static Map floatArraysCache = Collections.synchronizedMap(new HashMap());

	/** プリミティブ配列を保持するハッシュマップ */
	private static Map floatArraysPool = Collections.synchronizedMap(new HashMap());
	private static Map spareMap = Collections.synchronizedMap(new HashMap());

	/**
	 * Java用バッファを保持するハッシュマップ
	 */
	private static Map floatBuffers = Collections.synchronizedMap(new HashMap());

	/**
	 * Java用バッファを保持するハッシュマップ
	 */
	private static Map floatBuffersAlt = Collections
			.synchronizedMap(new HashMap());

	/**
	 * Java用バッファを保持するハッシュマップ
	 */
	private static Map floatBuffersAlt2 = Collections
			.synchronizedMap(new HashMap());

	/**
	 * Java用バイトバッファを保持するハッシュマップ
	 */
	private static Map byteBuffers = Collections.synchronizedMap(new HashMap());

	/**
	 * オフスクリーン用のバイトバッファを取得する。
	 * <p>
	 * 幅か高さが0以下ならnullを返す。確保に失敗した場合もnullを返す。
	 * 
	 * @param width
	 *            最大ピクセル幅
	 * @param height
	 *            最大ピクセル高さ
	 */
	public static ByteBuffer getOffscreenByteBuffer2(int width, int height) {

		// Zero or negative sizes return null and leave the held buffer untouched.
		if (width <= 0 || height <= 0) {
			return null;
		}

		// The buffer is reused when both dimensions fit: a held 512x512 buffer serves a 256x400
		// request, but a 600x100 request reallocates because 600 exceeds 512.
		if (BufferPool.offscreenWidth >= width
				&& BufferPool.offscreenHeight >= height
				&& BufferPool.offscreenBuffer != null) {
			return BufferPool.offscreenBuffer;
		}

		try {
			if (BufferPool.offscreenBuffer != null) {
				LogUtil.debug("getOffscreenByteBuffer():既に別のサイズでオフスクリーンバッファが作られていたので一旦開放("
						+ BufferPool.offscreenWidth + ","
						+ BufferPool.offscreenHeight + ")");
				// The old reference is dropped before System.gc so the collector can free its
				// native memory before the new allocation.
				BufferPool.offscreenBuffer = null;
				System.gc();
			}

			// 1ピクセルにつき4バイト
			BufferPool.offscreenBuffer = ByteBuffer
					.allocateDirect(width * height * 4);

			if (BufferPool.offscreenBuffer != null) {
				BufferPool.offscreenBuffer.order(ByteOrder.nativeOrder());
				((Buffer) BufferPool.offscreenBuffer).position(0);
			}

			BufferPool.offscreenWidth = width;
			BufferPool.offscreenHeight = height;
		} catch (Exception e) {
			// After an exception the cache returns to its empty state, so the next call tries a
			// fresh allocation.
			BufferPool.offscreenBuffer = null;
			BufferPool.offscreenWidth = -1;
			BufferPool.offscreenHeight = -1;
		}

		return BufferPool.offscreenBuffer;

	}

	/**
	 * The key is bytes.length, not size: the cached buffer has capacity bytes.length, the first
	 * size bytes are copied in, and position is left at 0. A size larger than bytes.length makes
	 * put throw. The method is synchronized on the class, so calls through every map run one at a
	 * time.
	 */
	private synchronized static ByteBuffer getCachedByteBuffer(Map map,
			byte[] bytes, int size) {
		ByteBuffer result;
		int prim = bytes.length;
		if (map.containsKey(prim)) {
			result = (ByteBuffer) map.get(prim);
			((Buffer) result).clear();
			result.put(bytes, 0, size);
			((Buffer) result).position(0);
		} else {
			result = BufferPool.allocateByteBuffer(bytes, size);
			map.put(prim, result);
		}
		return result;
	}

	public static ByteBuffer getByteBuffer(byte[] bytes) {
		return BufferPool.getByteBuffer(bytes, bytes.length);
	}

	public static ByteBuffer getByteBuffer(byte[] bytes, int size) {
		return BufferPool.getCachedByteBuffer(BufferPool.byteBuffers, bytes,
				size);
	}

	/**
	 * Uses the same scheme as getCachedByteBuffer but for floats: the buffer is keyed by
	 * floats.length and refilled from index 0 up to size.
	 */
	private synchronized static FloatBuffer getCachedFloatBuffer(Map map,
			float[] floats, int size) {
		FloatBuffer result;
		int prim = floats.length;
		if (map.containsKey(prim)) {
			result = (FloatBuffer) map.get(prim);
			((Buffer) result).clear();
			result.put(floats, 0, size);
			((Buffer) result).position(0);
		} else {
			result = BufferPool.allocateFloatBuffer(floats, size);
			map.put(prim, result);
		}
		return result;
	}

	public static FloatBuffer getFloatBuffer(float[] floats) {
		return BufferPool.getFloatBuffer(floats, floats.length);
	}

	public static FloatBuffer getFloatBuffer(float[] floats, int size) {
		return BufferPool.getCachedFloatBuffer(BufferPool.floatBuffers,
				floats, size);
	}

	/**
	 * GLエラーコードを確認して、エラーがあればログに表示する 最大、30回まで行う
	 * 
	 * @param gl
	 *            GLContext
	 */
	public static void checkGlError(GL10 gl) {
		// Outside debug mode glGetError is not called, so any errors stay recorded in GL.
		if (EngineCore.debugMode == false) {
			return;
		}
		int counter = 0;
		int code;
		// Stops after 30 reads, so a context that keeps reporting errors cannot loop forever.
		while ((code = GLES10.glGetError()) != GLES10.GL_NO_ERROR
				&& counter < 30) {
			LogUtil.error("glGetError()=" + code + " : "
					+ GLU.gluErrorString(code));

			counter++;
		}
		if (counter > 0) {
			LogUtil.error("glError()が" + counter + "回ループした");
		}
	}

	/**
	 * Arrays are keyed by exact size and shared, so two callers asking the same map for the same
	 * size get the same array. zeroClear wipes the values left by the previous user.
	 */
	private synchronized static float[] getCachedFloatArray(Map map, int size,
			boolean zeroClear) {
		float[] result;
		if (map.containsKey(size)) {
			result = (float[]) map.get(size);
		} else {
			result = new float[size];
			map.put(size, result);
		}
		if (zeroClear) {
			Arrays.fill(result, 0.0f);
		}
		return result;
	}

	public static int[] getIntArray(int size) {
		return BufferPool.getCachedIntArray(BufferPool.intArrays, size);
	}

	private synchronized static int[] getCachedIntArray(Map map, int size) {
		int[] result;
		if (map.containsKey(size)) {
			result = (int[]) map.get(size);
		} else {
			result = new int[size];
			map.put(size, result);
		}
		// Int arrays are zero-filled on every request.
		Arrays.fill(result, 0);
		return result;
	}

	/**
	 * Capacity is bytes.length but only size bytes are written; the remaining bytes keep
	 * allocateDirect's zero fill.
	 */
	private final static ByteBuffer allocateByteBuffer(byte[] bytes, int size) {
		ByteBuffer result = ByteBuffer.allocateDirect(bytes.length);
		result.order(ByteOrder.nativeOrder());
		result.put(bytes, 0, size);
		((Buffer) result).position(0);
		return result;
	}

	/**
	 * Same as getFloatBuffer but drawn from floatBuffersAlt, so for equal lengths its result is a
	 * different buffer from getFloatBuffer's.
	 */
	public static FloatBuffer getFloatBufferAlt(float[] floats) {
		return BufferPool.getFloatBufferAlt(floats, floats.length);
	}

	public static FloatBuffer getFloatBufferAlt(float[] floats, int size) {
		return BufferPool.getCachedFloatBuffer(BufferPool.floatBuffersAlt,
				floats, size);
	}

	/**
	 * Shares the floatArrays map with getFloatArray, so both return the same array for a given
	 * size.
	 */
	public static float[] getZeroedFloatArray(int size) {
		return BufferPool.getCachedFloatArray(BufferPool.floatArrays, size,
				true);
	}

	public static FloatBuffer getFloatBufferAlt2(float[] floats) {
		return BufferPool.getFloatBufferAlt2(floats, floats.length);
	}

	public static FloatBuffer getFloatBufferAlt2(float[] floats, int size) {
		return BufferPool.getCachedFloatBuffer(BufferPool.floatBuffersAlt2,
				floats, size);
	}

	public static float[] getFloatArray(int size) {
		return BufferPool.getCachedFloatArray(BufferPool.floatArrays, size,
				false);
	}

	private final static FloatBuffer allocateFloatBuffer(float[] floats,
			int size) {
		// Four bytes per float. Capacity follows floats.length, so the buffer can later serve any
		// size up to that length.
		ByteBuffer bb = ByteBuffer.allocateDirect(floats.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer result = bb.asFloatBuffer();
		result.put(floats, 0, size);
		((Buffer) result).position(0);
		return result;
	}

	/**
	 * The Alt variants use floatArraysCache and the Alt2 variants use floatArraysPool, keeping
	 * their arrays apart from getFloatArray's.
	 */
	public static float[] getZeroedFloatArrayAlt(int size) {
		return BufferPool.getCachedFloatArray(BufferPool.floatArraysCache,
				size, true);
	}

	public static float[] getFloatArrayAlt(int size) {
		return BufferPool.getCachedFloatArray(BufferPool.floatArraysCache,
				size, false);
	}

	public static float[] getZeroedFloatArrayAlt2(int size) {
		return BufferPool.getCachedFloatArray(BufferPool.floatArraysPool, size,
				true);
	}

	public static float[] getFloatArrayAlt2(int size) {
		return BufferPool.getCachedFloatArray(BufferPool.floatArraysPool, size,
				false);
	}

}
