/*
 * Pairs a LicenseChecker2 with six values captured at construction. Every field is final, so a
 * snapshot never changes after it is built, and the constructor stores each argument as given.
 */
package jp.co.sellenix.androidlib.license;

/**
 * LicenseChecker2 の設定値 (認証・更新・ダウンロードに渡す値)
 */
class InputSnapshot {
	final LicenseChecker2 owner;
	final String sid;
	final String siteName;
	final String apiKey;
	final String accessKey;
	final String downloadKey;
	/**
	 * ショートカットのアイコンのリソースID
	 */
	final int deviceId;

	InputSnapshot(LicenseChecker2 owner, String sid, String siteName, String apiKey,
			String accessKey, String downloadKey, int deviceId) {
		this.owner = owner;
		this.sid = sid;
		this.siteName = siteName;
		this.apiKey = apiKey;
		this.accessKey = accessKey;
		this.downloadKey = downloadKey;
		this.deviceId = deviceId;
	}
}
