package jp.co.talrovo.VAMarketLib.updater;

/**
 * アップデート状況を通知します。
 */
public interface UpdateListener {
	/**
	 * アップデート関連処理が終了しました。
	 */
	void onNoUpdate();
	/**
	 * アップデートがキャンセルされました。
	 */
	void onDownloadError();
}
