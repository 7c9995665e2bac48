/*
 * Gives the billing code its fixed settings through static members: the service class, an action
 * prefix built from that class's name, the public key string, and the package name used as the
 * store name.
 */
package jp.co.sellenix.androidlib.billing.google;

/**
 * 課金サービスとレシーバの設定
 */
public class BillingConfig implements BillingProvider {
	/**
	 * サービスが受け付けるアクションの接頭辞 (サービスのクラス名 + ".")
	 */
	public static final String actionPrefix = BillContentsService.class.getName() + ".";

	/**
	 * 課金サービスのクラス
	 */
	public static Class serviceClass() {
		return BillContentsService.class;
	}

	/**
	 * 課金情報の署名を確かめる公開鍵
	 */
	public static String publicKey() {
		return "YOUR_LICENSE_PUBLIC_KEY";
	}

	/**
	 * 設定の保存先の名前 (パッケージ名)
	 */
	public static String appName() {
		return "jp.co.sellenix.gr1";
	}
}
