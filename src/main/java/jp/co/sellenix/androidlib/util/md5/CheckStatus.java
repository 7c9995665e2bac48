package jp.co.sellenix.androidlib.util.md5;

/**
 * MD5値チェックの結果を表す定数
 */
public enum CheckStatus {
	/**
	 * MD5値チェック処理がまだ実行されていない
	 */
	None,
	/**
	 * MD5値チェック処理中
	 */
	InProcess,
	/**
	 * MD5値チェック処理完了で結果：OK
	 */
	OK,
	/**
	 * MD5値チェック処理完了で結果：NG
	 */
	NG,
	/**
	 * ユーザの操作でMD5値チェック処理が中断された
	 */
	Cancel;
}
