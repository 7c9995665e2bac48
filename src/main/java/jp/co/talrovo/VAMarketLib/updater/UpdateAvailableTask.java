package jp.co.talrovo.VAMarketLib.updater;

//====================================================================================================
//補助クラス
//====================================================================================================

/**
 * 新しいバージョンが見つかったときの処理
 */
class UpdateAvailableTask implements Runnable {
	/// オーナー
	final AutoUpdater owner;
	
	/**
	 * コンストラクタ
	 * @param owner オーナー
	 */
	UpdateAvailableTask(AutoUpdater owner) {
		this.owner = owner;
	}
	
	/** 
	 * 最新バージョン通知ダイアログを表示します。
	 * 引数　　無し
	 * 返り値　無し
	 */
	@Override
	public void run() {
		// The check spinner is closed first so that it does not stay over the notice dialog for
		// baseCode + 11.
		owner.dismissProgress();
		owner.showNewVersionDialog();
	}
}
