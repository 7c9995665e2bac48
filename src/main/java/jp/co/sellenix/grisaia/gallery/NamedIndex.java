package jp.co.sellenix.grisaia.gallery;

/** 
 * 名前とインデックスのセット
 */
class NamedIndex {
	/** インデックス値 */
	public int index;
	
	/** ラベル名 */
	public String label;
	
	/**
	 * 名前の登録
	 * @param index インデックス値
	 * @param label ラベル名
	 */
	public NamedIndex (int index, String label) {
		// Both values are stored as given without checks.
		this.index = index;
		this.label = label;
	}
}
