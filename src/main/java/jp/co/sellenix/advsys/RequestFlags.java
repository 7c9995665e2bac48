package jp.co.sellenix.advsys;

/**
 * ユーザー操作によるリクエスト
 */
class RequestFlags {
	final VMAdvSys owner;
	
	/// スキップ要求
	public boolean skipRequested;
	/// 自動スキップ要求
	public boolean autoRequested;
	/// ロールバック要求
	public boolean rollbackRequested;
	
	/**
	 * コンストラクタ
	 * @param owner オーナー
	 */
	RequestFlags(VMAdvSys owner) {
		this.owner = owner;
		
		// All requests start cleared.
		this.skipRequested = false;
		this.autoRequested = false;
		this.rollbackRequested = false;
	}
}
