package jp.co.sellenix.advsys;

/**
 * 起動しているラベルと開始位置を保持するクラス
 */
class Slot {
	/// 起動しているラベル
	String label = null;
	/// 実行しているコマンド番号
	int start = 0;
	/// トータルコマンド
	int length = 0;
	
	/**
	 * 初期化
	 */
	public void reset(){
		// Returns the slot to the values of a new Slot.
		label = null;
		start = 0;
		length = 0;
	}
}
