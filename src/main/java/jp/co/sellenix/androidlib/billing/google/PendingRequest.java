/*
 * Stores one notification that arrived before an observer existed and replays it through dispatch
 * once BillingDispatcher.setObserver runs. A notification is either a response (type 0 restore,
 * type 1 purchase request) or a purchase-state change (type 2).
 */
package jp.co.sellenix.androidlib.billing.google;

/**
 * UIオブザーバの登録まで待機中の通知を格納します
 */
class PendingRequest {
	final BillContentsManager manager;
	int type;
	BillingRequest callback;
	ResponseCode responseCode;

	GoogleBillingService purchaseState;
	String productId;
	String developerPayload;
	String notificationId;
	long nonce;

	public PendingRequest(BillContentsManager manager, int type, BillingRequest callback, ResponseCode responseCode){
		this.manager = manager;
		this.type = type;
		this.callback = callback;
		this.responseCode = responseCode;
	}
	public PendingRequest(BillContentsManager manager, GoogleBillingService purchaseState, String productId,
			String developerPayload, long nonce, String notificationId){
		this.manager = manager;
		this.type = 2;
		this.purchaseState = purchaseState;
		// productId and developerPayload must be non-null, because the String copy constructor
		// throws on null; notificationId may be null.
		this.productId = new String(productId);
		this.developerPayload = new String(developerPayload);
		this.nonce = nonce;
		this.notificationId = notificationId == null ? null : new String(notificationId);
	}
	// type 0:復元結果 1:購入要求結果 2:購入状態変更
	public void dispatch(UIObserver observer) {
		// Any other type does nothing. Type 2 passes 0 as responseCode and places notificationId
		// in the developerPayload slot.
		if(type == 0)observer.onRestoreResult((RestoreRequest)callback, responseCode);
		else if(type == 1)observer.onRequestResult((PurchaseRequest)callback, responseCode);
		else if(type == 2)observer.onPurchaseStateChanged(purchaseState, productId, 0, nonce, notificationId);
	}
}
