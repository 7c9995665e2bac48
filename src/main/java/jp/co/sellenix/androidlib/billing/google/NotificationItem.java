/*
 * Holds one order that NotificationStore.find parsed from a verified notification.
 */
package jp.co.sellenix.androidlib.billing.google;

/**
 * 購入状態の通知の一件
 */
class NotificationItem {
	/** 受信完了をマーケットへ伝えるID 伝えないものはnull */
	String confirmationId;
	GoogleBillingService state;
	String productId;
	String developerPayload;
	long nonce;
	String notificationId;
}
