package jp.co.sellenix.androidlib.billing.google;

/**
 * 課金サービスの応答コード 順番がサービスの返す番号になる
 */
public enum ResponseCode {
	RESULT_OK,
	RESULT_USER_CANCELED,
	RESULT_SERVICE_UNAVAILABLE,
	RESULT_BILLING_UNAVAILABLE,
	RESULT_ITEM_UNAVAILABLE,
	RESULT_DEVELOPER_ERROR,
	RESULT_ERROR;

	/**
	 * 番号から応答コードを返す 範囲外はRESULT_ERROR
	 */
	public static ResponseCode fromValue(int value) {
		ResponseCode[] values = values();
		if (value < 0 || value >= values.length) {
			return RESULT_ERROR;
		}
		return values[value];
	}
}
