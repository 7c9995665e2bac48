package jp.co.sellenix.androidlib.license2;

/**
 * ライセンスチェック結果
 */
public class LicenseStatus {
	/**
	 * ステータスコード
	 */
	public int code;

}
