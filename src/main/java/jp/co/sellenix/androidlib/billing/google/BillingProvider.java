package jp.co.sellenix.androidlib.billing.google;

/**
 * 課金サービスの設定を提供するクラスの型
 */
public interface BillingProvider {
}
