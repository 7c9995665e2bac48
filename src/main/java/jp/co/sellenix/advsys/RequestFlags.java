/*
 * Holds the user's skip, auto and rollback requests as public flags, plus an input lock and a
 * separate flag value set through setters; every flag starts false, the three requests set
 * explicitly in the constructor and the two private ones by default.
 */
package jp.co.sellenix.advsys;

/**
 * ユーザー操作によるリクエスト
 */
public class RequestFlags {
	final AdvEngine owner;
	
	/// スキップ要求
	public boolean skipRequested;
	/// 自動スキップ要求
	public boolean autoRequested;
	/// ロールバック要求
	public boolean rollbackRequested;
	/// 入力ロック (イベントが設定する)
	private boolean locked;
	/// イベントが設定する入力状態のフラグ
	private boolean flagged;
	
	/**
	 * コンストラクタ
	 * @param owner オーナー
	 */
	RequestFlags(AdvEngine owner) {
		this.owner = owner;
		
		this.skipRequested = false;
		this.autoRequested = false;
		this.rollbackRequested = false;
	}
	
	public void setLocked(boolean locked) {
		this.locked = locked;
	}
	
	public boolean isLocked() {
		return locked;
	}
	
	public void setFlagValue(boolean value) {
		this.flagged = value;
	}
	
	public boolean isFlagged() {
		return flagged;
	}
}
