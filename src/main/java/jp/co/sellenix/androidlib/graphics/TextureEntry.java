/*
 * Mutable slot that holds either a texture with column and row offsets, or a texture with a name
 * and byte data. Each set overload clears the entry first, so the fields of the other form are
 * reset to null or zero.
 */
package jp.co.sellenix.androidlib.graphics;

/**
 * 登録されたテクスチャを保持するクラス
 */
final class TextureEntry {

	/**
	 * 描画用に生成されたTextureインスタンス
	 */
	public Texture texture;
	/**
	 * 読み込み用のデータ名
	 */
	public String name;
	/**
	 * 読み込み用のデータバッファ
	 */
	public byte[] data;
	public int columnOffset;
	public int rowOffset;

	public void clear() {
		this.texture = null;
		this.name = null;
		this.data = null;
		this.rowOffset = 0;
		this.columnOffset = 0;
	}

	public void set(Texture texture, int columnOffset, int rowOffset) {
		this.clear();
		this.texture = texture;
		this.columnOffset = columnOffset;
		this.rowOffset = rowOffset;
	}

	public void set(Texture texture, String name, byte[] data) {
		this.clear();
		this.texture = texture;
		this.name = name;
		this.data = data;
	}

	public TextureEntry() {
		this.clear();
	}

}
