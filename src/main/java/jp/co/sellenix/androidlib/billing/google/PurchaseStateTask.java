/*
 * Applies one purchase-state notification on its own thread. Under the BillingDispatcher class
 * lock it stores the record in BillContentsManager and runs the listener's saveData. It then posts
 * the change to the observer's handler, or queues it when no observer is set.
 */
package jp.co.sellenix.androidlib.billing.google;

import android.content.Context;

import jp.co.sellenix.androidlib.billing.PurchaseRecord;

/**
 * 購入状態の変更を別スレッドで反映し、オブザーバへ通知する
 * オブザーバ未設定時は通知を保留する
 */
class PurchaseStateTask implements Runnable {
	private final String productId;
	private final String developerPayload;
	private final Context context;
	private final long nonce;
	private final String notificationId;
	private final GoogleBillingService purchaseState;

	PurchaseStateTask(String productId, String developerPayload,
			GoogleBillingService purchaseState, Context context, long nonce, String notificationId){
		this.productId = productId;
		this.developerPayload = developerPayload;
		this.purchaseState = purchaseState;
		this.context = context;
		this.nonce = nonce;
		this.notificationId = notificationId;
	}
	@Override
	public void run(){
		// getInstance creates the manager if needed, so a later queuePurchaseState always finds an
		// instance.
		BillContentsManager manager = BillContentsManager.getInstance();
	    synchronized (BillingDispatcher.class) {
	    	// マネージャが未初期化の場合は初期化フラグを戻して次回に復元させる
	    	if(manager.context == null){
	    		// No record is kept in this case; the cleared flag lives in the preferences file
	    		// named by appName.
	    		manager.resetDbInitFlag(context, BillContentsServiceBase.appName);
	    	}else{
				manager.updateItem(new PurchaseRecord(productId, developerPayload, purchaseState, nonce, notificationId));
			    // リスナにアイテムの追加を通知
				manager.notifyListener();
				// Posting hands the callback to the observer's handler thread through a
				// UIPostTask.
				if(BillingDispatcher.observer != null)BillingDispatcher.observer.postPurchaseStateChanged(purchaseState,
						productId, 0, nonce, notificationId);
				else BillContentsManager.queuePurchaseState(purchaseState, productId, developerPayload, nonce, notificationId);
	    	}
	    }
	}
}
