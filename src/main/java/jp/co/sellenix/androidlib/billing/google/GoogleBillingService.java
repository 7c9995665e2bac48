/*
 * The purchase states a billing notification can report, numbered by their order. For example,
 * code 1 gives CANCELED, and code 3 or -1 gives null.
 */
package jp.co.sellenix.androidlib.billing.google;

/**
 * 課金サービスが返す商品の購入状態
 */
public enum GoogleBillingService {
	PURCHASED,
	CANCELED,
	REFUNDED;

	/**
	 * 番号から購入状態を返す 範囲外はnull
	 */
	public static GoogleBillingService fromInt(int index) {
		GoogleBillingService[] values = values();
		if (index < 0 || index >= values.length) {
			return null;
		}
		return values[index];
	}

	/**
	 * 課金サービスの購入状態コードから購入状態を返す
	 */
	public static GoogleBillingService fromCode(int code) {
		return fromInt(code);
	}
}
