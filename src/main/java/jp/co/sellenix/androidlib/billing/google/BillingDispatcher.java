/*
 * Routes billing callbacks to the single registered UIObserver. Restore results and purchase
 * states are held in BillContentsManager.pendingCalls while no observer is set, and are replayed
 * on setObserver. Intents and billing-support results are dropped instead.
 */
package jp.co.sellenix.androidlib.billing.google;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * UIオブザーバへ課金関連の通知を振り分ける
 * オブザーバ未設定時は通知を保留する
 */
public class BillingDispatcher {
	/**
	 * Guarded by the class lock in setObserver, clearObserver and PurchaseStateTask.
	 */
	static UIObserver observer;
	public static void startIntent(PendingIntent intent, Intent requestIntent) {
		if(observer != null)observer.startIntent(intent, requestIntent);
	}

	public static void dispatchRestoreResult(Context context, RestoreRequest request, ResponseCode responseCode) {
		if(observer != null){
			observer.onRestoreResult(request, responseCode);
		}else{
			// 0:復元結果
			BillContentsManager.queueResponse(0, request, responseCode);
		}
	}

	/**
	 * Each purchase state gets its own thread running PurchaseStateTask, which updates records
	 * before it notifies or queues.
	 */
	public static void dispatchPurchaseState(Context context,
			GoogleBillingService purchaseState, String productId, String developerPayload, long nonce, String notificationId) {
		(new Thread(new PurchaseStateTask(productId, developerPayload, purchaseState, context, nonce, notificationId))).start();
	}
	/**
	 * PurchaseStateTask takes the same class lock, so each notification is either queued before
	 * this replay or sees the new observer; none falls in between.
	 */
	public static synchronized void setObserver(UIObserver observer) {
		BillingDispatcher.observer = observer;
		if(observer != null){
			// 保留されていた通知をまとめて配信する
			int n = BillContentsManager.pendingCalls.size();
			for(int i = 0; i < n; i++){
				((PendingRequest)BillContentsManager.pendingCalls.get(i)).dispatch(observer);
			}
			BillContentsManager.pendingCalls.clear();
		}
	}
	public static void dispatchBillingSupported(boolean supported) {
		if(observer != null){
			observer.onBillingSupported(supported);
		}
	}
  /**
   * UIオブザーバを解除する
   */
  public static synchronized void clearObserver(UIObserver observer) {
	// The argument is not compared; whichever observer is set gets removed.
	BillingDispatcher.observer = null;
  }
}
