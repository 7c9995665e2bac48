/*
 * Callbacks reporting an update check's result and an APK download's completion or failure.
 */
package jp.co.talrovo.kinetic;

/**
 * KineticUpdater の結果の通知先
 */
public interface UpdateCallback {
	/** 新しいバージョンがある。info はリリースノート */
	void onUpdateAvailable(String info);

	void noUpdateAvailableNotify();

	void onUpdateApkDownloadComplete();

	void onUpdateApkDownloadError();
}
