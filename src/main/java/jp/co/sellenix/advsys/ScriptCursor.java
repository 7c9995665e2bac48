package jp.co.sellenix.advsys;

/**
 * 現在のスクリプトカーソル情報を格納するクラス
 */
class ScriptCursor {
	/// スクリプト待ち状態か
	boolean waiting;
	/// 現在実行しているコマンド
	int counter;
	
	int index;
	/// スクリプト終了か
	boolean done;
	
	/**
	 * コンストラクタ
	 */
	ScriptCursor() {
		reset();
	}
	
	/**
	 * 状態をリセットします。
	 * <p>
	 * 全ての値を0ないしfalseにします。
	 */
	public void reset() {
		// These are the same values as a fresh cursor, since the constructor calls this.
		waiting = false;
		counter = 0;
		index = 0;
		done = false;
	}
}
