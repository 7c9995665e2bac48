/*
 * Sends requests to the Market billing service and routes its broadcasts back. handleCommand2
 * sorts start intents by action into confirmations, purchase-info requests, signed purchase-state
 * data and response codes. Purchase states go through BillingDispatcher; response codes go to the
 * BillingRequest stored in pendingCallbacks under its request id. Requests wait in pendingRequests
 * until onServiceConnected runs processPendingRequests. Every constructor call rebuilds the static
 * action strings, key and app name, so the most recently created instance decides them.
 */
package jp.co.sellenix.androidlib.billing.google;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Market BillingService へ要求を送り、その返信を受け取るサービスの基底クラス
 */
public abstract class BillContentsServiceBase extends Service implements ServiceConnection {
	static a.a.a.a.d billingService;
	protected static String appName = new String("unnamed");

	public static String actionPrefix = "";
	public static String purchaseInfoAction = "";
	public static String confirmAction = "";
	public static String publicKey = "";

	// コールバック
	static HashMap pendingCallbacks = new HashMap();
	// コネクション接続完了の後回しに出来る要求
	static LinkedList pendingRequests = new LinkedList();

	/**
	 * The abstract getters run during superclass construction, before subclass instance fields are
	 * initialised, so they must not depend on those fields; BillContentsService returns only
	 * static values.
	 */
	public BillContentsServiceBase(){
		super();
		
		if(getContentsProvider() == null)logError("サービスの設定が行われていません。");
		
		appName = getAppName();
		actionPrefix = getServiceClassName() + ".";
		
		publicKey = getPublicKey();
		
		// Example: for BillContentsService this gives
		// "jp.co.sellenix.androidlib.billing.google.BillContentsService.GET_PURCHASE_INFORMATION".
		purchaseInfoAction = actionPrefix + "GET_PURCHASE_INFORMATION";
		confirmAction = actionPrefix + "CONFIRM_NOTIFICATION";
	}
	// サービスとして起動されない場合にコンテキストを自らセットする
	public void attachContext(Context context){
		// ContextWrapper rejects a second base context, so call this only once, and only on
		// instances the system has not started.
		attachBaseContext(context);
		logDebug("Action["+ confirmAction +"]\n[" + purchaseInfoAction +"]");
	}
	public abstract String getAppName();

	/**
	 * Google側で受信通知を行う(notify)リクエスト時に持ち回ったデータを検査し、必要な処理を行う
	 */
	private void verifySignature(int startId, String inAppData, String inAppSignature) {
		logError("リクエストの署名をチェックするID[" +  startId + "][" + inAppData +"][" + inAppSignature + "]");
		// 受信結果のデータチェック処理
		ArrayList list = NotificationStore.find(inAppData, inAppSignature);
		// A null list means nothing is dispatched or confirmed.
		if(list != null){
			ArrayList ids = new ArrayList();
			NotificationItem item;
			int n = list.size();
			// Each item is dispatched on its own thread; items that have a confirmationId are
			// collected and confirmed together in one request.
			for(int i = 0; i < n; i++){
				item = (NotificationItem) list.get(i);
				if(item.confirmationId != null)ids.add(item.confirmationId);
				BillingDispatcher.dispatchPurchaseState(this,
						item.state, item.productId, item.developerPayload, item.nonce, item.notificationId);
			}
			// 受信完了ステータスをGoogleサーバーへリクエスト
			if(!ids.isEmpty())confirmNotifications(startId, (String[])ids.toArray(new String[ids.size()]));
		}
	}
	private void deliverResponse(long requestId, ResponseCode responseCode) {
		// Delivers the code if a callback is registered for the id, and removes the entry either
		// way, so a repeated response finds nothing.
		BillingRequest br = (BillingRequest)pendingCallbacks.get(requestId);
		if(br != null) br.onResponse(responseCode);
		pendingCallbacks.remove(requestId);
	}
	public abstract String getServiceClassName();
	public abstract String getPublicKey();
	protected abstract BillingProvider getContentsProvider();
	// デバッグ出力用のフック。既定では何もしない
	public void logDebug(String message){}

	// エラー出力用のフック。既定では何もしない
	public void logError(String message){}
	/**
	 * Contextの取得
	 */
	public Context getContext(){
		return getApplicationContext();
	}
	/* マーケットサービスへの接続 */
	final boolean bindToMarketService() {
		try {
			logDebug("binding to Market billing service");
			// Binds with the Market billing action, restricted to the com.android.vending package;
			// this instance receives the connection callbacks. It returns false on a refused bind
			// or a SecurityException.
			boolean bindResult = bindService(new Intent(
					"com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
					this /* ServiceConnection */, Context.BIND_AUTO_CREATE);
			if (bindResult) {
				return true;
			}
			logError("Could not bind to service.");
		} catch (SecurityException e) {
			logError("Security exception: " + e);
		}
		return false;
	}
	
	// 保留中の要求を順に処理し、未処理の要求があれば再接続する
	private void processPendingRequests() {
		// Ready requests at the head are dequeued and the highest start id among them is kept.
		// When the queue empties, stopSelf(maxStartId) stops the service only if no later start id
		// arrived. The first request that is not ready stays queued and triggers a rebind.
		int maxStartId = -1;
		while (true) {
			BillingRequest nextRequest = (BillingRequest)pendingRequests.peek();
			if (nextRequest == null){
				if (maxStartId >= 0)stopSelf(maxStartId);
				return;
			}
			boolean readyToRun = nextRequest.isReady();
			if (readyToRun) {
				pendingRequests.remove();
				if (maxStartId < nextRequest.getStartId()) {
					maxStartId = nextRequest.getStartId();
				}
			}else{
				bindToMarketService();
				break;
			}
		}
	}
	/* 受信したインテントのアクションに応じて処理を振り分ける */
	public void handleCommand2(Intent intent, int startId){
		if(intent != null){
			String action = intent.getAction();
			if(action != null){
				logDebug("handleCommand() action: " + action);
				
				// An empty action is only logged.
				if("".equals(action)){
					logError("handleCommand() action: [" + action + "]アクションがエラーです[" + action.length() + "]");
				}else if(confirmAction.equals(action)){
					String[] ids = intent.getStringArrayExtra("notification_id");
					confirmNotifications(startId, ids);
				}else if(purchaseInfoAction.equals(action)){
					String notifyId = intent.getStringExtra("notification_id");
					requestPurchaseInfo(startId, new String[] {notifyId});
					logError("handleCommand() [" + action + "]" + notifyId);
				}else if("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)){
	            	String signedData = intent.getStringExtra("inapp_signed_data");
	            	String signature = intent.getStringExtra("inapp_signature");
		            verifySignature(startId, signedData, signature);
				}else if("com.android.vending.billing.RESPONSE_CODE".equals(action)){
	   				// Missing extras default to the ordinal of RESULT_ERROR and to request id -1.
	   				int resCode = intent.getIntExtra("response_code",
	   						ResponseCode.RESULT_ERROR.ordinal());
	   		    	long requestId = intent.getLongExtra("request_id", -1);
					deliverResponse(requestId, ResponseCode.fromValue(resCode));
				}
			}
		}
	}
	/**
	 * 商品IDを指定して購入を要求する
	 */
	public boolean requestPurchase(String productId, String developerPayload) {
		PurchaseRequest requestObject = new PurchaseRequest(this, productId, developerPayload);
		return requestObject.execute();
	}
	/* Google サーバへ通知完了のリクエストを出す */
	private boolean confirmNotifications(int startId, String[] notifyIds) {
		ManagedConfirmNotificationsRequest requestObject = new ManagedConfirmNotificationsRequest(this, startId, notifyIds);
		return requestObject.execute();
	}
    /* 購入情報の取得を要求する */
	private boolean requestPurchaseInfo(int startId, String[] notificationIds){
		ManagedGetPurchaseInfoRequest requestObject = new ManagedGetPurchaseInfoRequest(this, startId, notificationIds);
		return requestObject.execute();
	}
	public boolean checkBillingSupported(){
		ManagedCheckBillingSupportedRequest requestObject = new ManagedCheckBillingSupportedRequest(this);
		return requestObject.execute();
	}
	public boolean restoreTransactions(){
		RestoreRequest requestObject = new RestoreRequest(this);
		return requestObject.execute();
	}
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only by start intents.
        return null;
    }
	@Override
	public void onDestroy(){
		logDebug("onDestroy: サービスが破棄された");
		// Releases the Market connection when the system destroys the service.
		unbindMarketService();
		super.onDestroy();
	}
	/**
	 * マーケットサービスへの接続完了時、保留中の要求を処理する
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
        logDebug("サービスが呼び出された" + name + " ");
        billingService = a.a.a.a.e.a(service);
        // Queued requests are processed only once the connection exists.
        processPendingRequests();
	}
	/**
	 * マーケットサービスとの接続が切断されたとき
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {
		logDebug("onServiceDisconnected: サービスが強制終了させられた");
		billingService = null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Each start intent is forwarded with its start id, which processPendingRequests later
		// passes to stopSelf.
		handleCommand2(intent, startId);
	}
	/**
	 * マーケットサービスとの接続を解除する
	 */
	public void unbindMarketService() {
		logDebug("unbind:が呼び出された");
		try {
			// unbindService throws IllegalArgumentException when nothing is bound; catching it
			// lets this run repeatedly or before any bind.
			unbindService(this);
			logDebug("unbind:サービスを切り離した");
		} catch (IllegalArgumentException e) {}
	}
}
