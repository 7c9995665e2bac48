/*
 * Carries one purchase-state change to UIObserver.onPurchaseStateChanged. postPurchaseStateChanged
 * gives it to a Handler, so run executes on the thread whose looper that Handler uses, for example
 * the thread that called startBilling.
 */
package jp.co.sellenix.androidlib.billing.google;

/**
 * ハンドラのスレッドで購入状態の変更をオブザーバへ通知するタスク
 */
class UIPostTask implements Runnable {
	final UIObserver observer;
	private final GoogleBillingService state;
	private final String productId;
	private final String developerPayload;
	private final int responseCode;
	private final long nonce;
	
	UIPostTask(UIObserver observer, final GoogleBillingService state, final String productId, final int responseCode,
			final long nonce, final String developerPayload){
		this.observer = observer;
		this.state = state;
		this.productId = productId;
		this.responseCode = responseCode;
		this.nonce = nonce;
		this.developerPayload = developerPayload;
	}
	@Override
	public void run(){
		observer.onPurchaseStateChanged(state, productId, responseCode, nonce, developerPayload);
	}
}
