/*
 * Translates billing results into BillContentsManager state. Purchase and restore outcomes set the
 * static status, the billingUnsupported flag and the message text, and billing-support results go
 * to setBillingSupported. It reads manager.context, which startBilling sets before creating this
 * observer.
 */
package jp.co.sellenix.androidlib.billing.google;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

/**
 * BillContentsManagerの状態を更新するUIオブザーバ
 */
class ManagerUIObserver extends UIObserver {
	final BillContentsManager manager;
	public ManagerUIObserver(BillContentsManager manager, Activity activity, Handler handler){
		super(activity, handler);
		this.manager = manager;
	}
	/**
	 * 購入要求の結果に応じて状態とメッセージを設定する
	 * */
	@Override
	public void onRequestResult(PurchaseRequest request, ResponseCode responseCode) {
		// OK and user-cancel change only status. Every other code also sets billingUnsupported and
		// a message: service unavailable gives 0, item unavailable 5, billing unavailable 3,
		// developer error 9 with INFO_CHECKING, and any other code 3.
		if(responseCode == ResponseCode.RESULT_OK){
			BillContentsManager.status = BillContentsManager.INFO_COMPLETED;
		}else if(responseCode == ResponseCode.RESULT_USER_CANCELED){
			BillContentsManager.status = BillContentsManager.INFO_CANCELED;
		}else if(responseCode == ResponseCode.RESULT_SERVICE_UNAVAILABLE){
			if(!(BillContentsManager.billingUnsupported))BillContentsManager.billingUnsupported = true;
			BillContentsManager.status = BillContentsManager.INFO_DISCONNECTED;
			manager.setMessage(0);
		}else if(responseCode == ResponseCode.RESULT_ITEM_UNAVAILABLE){
			if(!(BillContentsManager.billingUnsupported))BillContentsManager.billingUnsupported = true;
			BillContentsManager.status = BillContentsManager.INFO_DISCONNECTED;
			manager.setMessage(5);
		}else if(responseCode == ResponseCode.RESULT_BILLING_UNAVAILABLE){
			if(!(BillContentsManager.billingUnsupported))BillContentsManager.billingUnsupported = true;
			BillContentsManager.status = BillContentsManager.INFO_DISCONNECTED;
			manager.setMessage(3);
		}else if(responseCode == ResponseCode.RESULT_DEVELOPER_ERROR){
			if(!(BillContentsManager.billingUnsupported))BillContentsManager.billingUnsupported = true;
			// Clearing the init flag makes the next checkDbInitStatus request a restore.
			manager.saveDbInitFlag(manager.context, manager.context.getPackageName(), false);
			BillContentsManager.status = BillContentsManager.INFO_CHECKING;
			manager.setMessage(9);
		}else{
			if(!(BillContentsManager.billingUnsupported))BillContentsManager.billingUnsupported = true;
			manager.saveDbInitFlag(manager.context, manager.context.getPackageName(), false);
			BillContentsManager.status = BillContentsManager.INFO_DISCONNECTED;
			manager.setMessage(3);
		}
	}
	/**
	 * 結果に応じて、アプリ内課金の状態を反映する
	 * */
	@Override
	public void onRestoreResult(RestoreRequest request, ResponseCode responseCode) {
		if(responseCode == ResponseCode.RESULT_OK){
			// Writes the same key and file that isDbInitialized reads, so later checks skip the
			// restore.
			SharedPreferences prefs = manager.context.getSharedPreferences(
					manager.context.getPackageName(), Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean("contents_db_init", true);
			edit.commit();
			BillContentsManager.status = BillContentsManager.INFO_UNAVAILABLE;
		}else{
			// The generic last message is set first, and is replaced by the connection message
			// only for service unavailable.
			manager.setMessage(BillContentsManager.lastMessageIndex);
			if(responseCode == ResponseCode.RESULT_SERVICE_UNAVAILABLE)manager.setMessage(0);
			BillContentsManager.status = BillContentsManager.INFO_ERROR;
		}
	}
	/**
	 * 購入情報の更新通知コールバック
	 */
	@Override
	public void onPurchaseStateChanged(GoogleBillingService purchaseState, String productId, int responseCode,
			long nonce, String developerPayload){
		// Only raises billingUnsupported; PurchaseStateTask already updated the record before this
		// call was posted or queued.
		if(!BillContentsManager.billingUnsupported)
			BillContentsManager.billingUnsupported = true;
	}
	/**
	 * サービス接続状態のコールバック
	 */
	@Override
	public void onBillingSupported(boolean supported) {
		manager.setBillingSupported(supported);
	}
}
