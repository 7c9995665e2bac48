/*
 * Holds a single UpdateCallback; each setListener call replaces the previous one.
 */
package jp.co.talrovo.kinetic;

/**
 * バージョンチェックと APK ダウンロードの結果を通知先へ渡す。
 */
class VersionFetcher {
	UpdateCallback listener;

	void setListener(UpdateCallback listener) {
		this.listener = listener;
	}
}
