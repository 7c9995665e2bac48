/*
 * Records where one texture slice's data sits in a WaveGridSprite's shared vertex buffer: its
 * vertex count and the byte offsets of its colors, positions and texture coordinates.
 */
package jp.co.sellenix.androidlib.graphics;

import jp.co.sellenix.androidlib.util.LogUtil;

class VertexRange
{
	/** 頂点数 */
	int vertexCount;
	/** バッファ先頭からの頂点オフセット(バイト) */
	int positionOffset;
	/** バッファ先頭からの頂点カラーオフセット(バイト) */
	int colorOffset;
	/** バッファ先頭からのテクスチャ座標オフセット(バイト) */
	int texCoordOffset;
	/** 親 */
	final WaveGridSprite owner;

	VertexRange(WaveGridSprite owner)
	{
		this.owner = owner;
	}

	public void logInfo()
	{
		LogUtil.error("Vertex:" + vertexCount + " VPOS[" + colorOffset + "," + positionOffset + "," + texCoordOffset +"]");
	}
}
