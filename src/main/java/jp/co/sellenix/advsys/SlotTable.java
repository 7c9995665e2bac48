package jp.co.sellenix.advsys;

/**
 * スロットの配列と現在の位置を保持するクラス
 * <br>
 * {@link jp.co.sellenix.advsys.Slot} クラスを配列にセットして使います。
 */
class SlotTable {
	/// 現在調べているスロット
	Slot current = new Slot();
	
	/// 現在実行しているスロットの数
	int count = 0;
	
	/// スロットクラス
	Slot[] slots;
	
	/**
	 * コンストラクタ
	 * @param slotCount スロット数
	 */
	public SlotTable(int slotCount) {
		// スロット一覧の取得
		this.slots = new Slot[slotCount];
		// Every entry is filled, so slots never holds null. reset reuses these same objects.
		for (int i = 0; i < slotCount; ++i){
			slots[i] = new Slot();
		}
	}
	/**
	 * 初期化
	 */
	public void reset() {
		current.reset();
		count = 0;
		for (int i = 0; i < slots.length; ++i){
			slots[i].reset();
		}
	}
}
