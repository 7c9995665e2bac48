/*
 * Mirrors fixed-function GL ES 1.x state in static fields and makes a GL call only when a
 * requested value differs from the cached one. Texture enables and texture-coordinate array flags
 * are tracked per unit across three units, along with the cached active unit.
 * setTexCoordArrayEnabled applies to whichever unit setTextureUnitEnabled last selected. reset
 * clears only the cache, so it has to follow any recreation of the context or any GL state change
 * made elsewhere; otherwise a stale cache skips needed calls.
 */
package jp.co.sellenix.androidlib.graphics;

import android.opengl.GLES10;

import javax.microedition.khronos.opengles.GL10;

/**
 * GLESステートを保持し、変化があった時だけGLESに反映するクラス。
 */
public class GlStateCache {

	/**
	 * このエンジンでサポートするテクスチャユニット
	 */
	private static final int[] textureUnits = { GL10.GL_TEXTURE0,
			GL10.GL_TEXTURE1, GL10.GL_TEXTURE2 };

	/**
	 * -1 means the active unit is unknown, which makes the next setTextureUnitEnabled call
	 * glActiveTexture.
	 */
	private static int activeUnit = -1;

	private static boolean[] unitEnabled = new boolean[GlStateCache.textureUnits.length];

	private static boolean blendEnabled = false;

	private static boolean colorArrayEnabled = false;

	private static boolean vertexArrayEnabled = false;

	private static BlendMode blendMode = BlendMode.None;

	private static boolean[] texCoordEnabled = new boolean[GlStateCache.textureUnits.length];
	static {
		for (int i = 0; i < GlStateCache.textureUnits.length; i++) {
			GlStateCache.unitEnabled[i] = false;
			GlStateCache.texCoordEnabled[i] = false;
		}
	}

	/**
	 * テクスチャユニットを使用状態に変更する。
	 * <p>
	 * すでにそのテクスチャユニットが同じ状態になっている場合は何もしない。
	 * 範囲外のインデックスは0として扱う。
	 * 
	 * @param index
	 *            適用するテクスチャユニットのインデックス
	 * @param enable
	 *            使用可能にするかどうか
	 */
	public static void setTextureUnitEnabled(int index, boolean enable) {
		// Out-of-range indices fall back to unit 0; for example, index 5 or -1 acts on
		// GL_TEXTURE0.
		if (index < 0 || index >= GlStateCache.textureUnits.length) {
			index = 0;
		}

		// Switches the GL active unit and client unit. setTexCoordArrayEnabled uses the cached
		// index to pick which flag to track.
		if (index != GlStateCache.activeUnit) {
			GlStateCache.activeUnit = index;
			GLES10.glActiveTexture(GlStateCache.textureUnits[index]);
			GLES10.glClientActiveTexture(GlStateCache.textureUnits[index]);
		}
		// GL_TEXTURE_2D is enabled per active unit, so the flag is tracked per index.
		if (GlStateCache.unitEnabled[index] != enable) {
			GlStateCache.unitEnabled[index] = enable;
			if (enable) {
				GLES10.glEnable(GLES10.GL_TEXTURE_2D);
			} else {
				GLES10.glDisable(GLES10.GL_TEXTURE_2D);
			}
		}
	}

	/**
	 * Resets only the cached values; no GL call is made and gl is not read. The cache then assumes
	 * everything is disabled and the blend mode is None, so a setter asking for those same values
	 * makes no call.
	 */
	public static void reset(GL10 gl) {
		GlStateCache.activeUnit = -1;
		for (int i = 0; i < GlStateCache.textureUnits.length; i++) {
			GlStateCache.unitEnabled[i] = false;
			GlStateCache.texCoordEnabled[i] = false;
		}
		GlStateCache.blendEnabled = false;
		GlStateCache.colorArrayEnabled = false;
		GlStateCache.vertexArrayEnabled = false;
		GlStateCache.blendMode = BlendMode.None;
	}

	/**
	 * 指定したブレンディングモードを設定する。
	 * 
	 * @param mode 設定するブレンディングモード
	 */
	public static void setBlendMode(BlendMode mode) {
		// Equal modes return early. After reset the cache holds None, so the first request for any
		// other mode calls glBlendFunc.
		if (GlStateCache.blendMode == mode) {
			return;
		}
		GlStateCache.blendMode = mode;
		switch (GlStateCache.blendMode) {
		case Add:
			// 加算合成
			// Color=SrcColor×SrcAlpha+DestColor
			GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE);
			break;
		case One:
			// 上書き
			// Color=SrcColor
			GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ZERO);
			break;
		// None, and any mode not listed above, gets standard alpha blending.
		default:
			// 通常合成
			// Color=SrcColor×SrcAlpha+DestColor×(1−SrcAlpha)
			// Alpha=SrcAlpha+DestAlpha×(1−SrcAlpha)
			GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA,
					GLES10.GL_ONE_MINUS_SRC_ALPHA);
			break;
		}
		return;
	}

	/**
	 * Shorthand for unit 0; it also makes unit 0 the active unit.
	 */
	public static void setTextureEnabled(boolean status) {
		GlStateCache.setTextureUnitEnabled(0, status);
	}

	public static void setBlendEnabled(boolean status) {
		if (GlStateCache.blendEnabled != status) {
			GlStateCache.blendEnabled = status;
			if (GlStateCache.blendEnabled) {
				GLES10.glEnable(GLES10.GL_BLEND);
			} else {
				GLES10.glDisable(GLES10.GL_BLEND);
			}
		}
	}

	public static void setColorArrayEnabled(boolean status) {
		if (GlStateCache.colorArrayEnabled != status) {
			GlStateCache.colorArrayEnabled = status;
			if (GlStateCache.colorArrayEnabled) {
				GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);
			} else {
				GLES10.glDisableClientState(GLES10.GL_COLOR_ARRAY);
			}
		}
	}

	public static void setVertexArrayEnabled(boolean status) {
		if (GlStateCache.vertexArrayEnabled != status) {
			GlStateCache.vertexArrayEnabled = status;
			if (GlStateCache.vertexArrayEnabled) {
				GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
			} else {
				GLES10.glDisableClientState(GLES10.GL_VERTEX_ARRAY);
			}
		}
	}

	public static void setTexCoordArrayEnabled(boolean status) {
		// When no valid unit is cached, selects unit 0 without changing its enable flag, so the
		// array flag has a unit to be recorded against.
		if (GlStateCache.activeUnit < 0
				|| GlStateCache.activeUnit >= GlStateCache.textureUnits.length) {
			GlStateCache.setTextureUnitEnabled(0,
					GlStateCache.unitEnabled[0]);
		}
		if (GlStateCache.activeUnit >= 0
				&& GlStateCache.activeUnit < GlStateCache.textureUnits.length) {
			if (GlStateCache.texCoordEnabled[GlStateCache.activeUnit] != status) {
				GlStateCache.texCoordEnabled[GlStateCache.activeUnit] = status;
				if (GlStateCache.texCoordEnabled[GlStateCache.activeUnit]) {
					GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
				} else {
					GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
				}
			}
		}
	}

}
