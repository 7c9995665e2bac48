/*
 * Holds the app-side billing state in static and singleton fields. startBilling binds the
 * activity, seeds pendingItems, creates the service by reflection and registers a
 * ManagerUIObserver with BillingDispatcher. Results come back through that observer, which writes
 * status, message and billingUnsupported here, while PurchaseStateTask updates pendingItems.
 * Notifications that arrive while no observer is set wait in pendingCalls until setObserver
 * replays them. startBilling must run first, because getPurchaseState, requestPurchase and
 * checkDbInitStatus depend on the context, service and initialized flag it sets.
 */
package jp.co.sellenix.androidlib.billing.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;

import jp.co.sellenix.androidlib.billing.CheckBillBase;
import jp.co.sellenix.androidlib.billing.PurchaseRecord;

/**
 * 購入処理を行うアプリケーション側の制御を行う
 */
public class BillContentsManager {
	private static BillContentsManager instance = null;
	public static Class serviceClass = null;
	public static CheckBillBase listener = null;
	/**
	 * Keeps one PurchaseRecord per tag through updateItem; startBilling refills it from
	 * initialItems and getPurchaseState searches it.
	 */
	public static ArrayList pendingItems = new ArrayList();
	static boolean billingUnsupported = false;
	/** 購入状態 */
	public static final int INFO_PURCHASE_CANCELED = 285217313;
	public static final int INFO_PURCHASE_COMPLETED = 285217352;
	public static final int INFO_PURCHASE_REFUNDED = 285217896;

	/**
	 * Returned by getPurchaseState when billing is not ready or no record matches the product id.
	 */
	public static final int INFO_PURCHASE_UNDEFINED = 285246024;
	/**
	 * Qualifying INFO_CHECKING allows it to be read before its declaration, and because it is a
	 * compile-time constant, status starts as INFO_CHECKING rather than 0.
	 */
	public static int status = BillContentsManager.INFO_CHECKING;
	/**
	 * Filled only while an instance exists and no observer is set; BillingDispatcher.setObserver
	 * replays the entries in order and then clears the list.
	 */
	public static ArrayList pendingCalls = new ArrayList();
	/** ステータス */
	public static final int INFO_CHECKING = 553681914;
	public static final int INFO_NOT_UNAVAILABLE = 553681915;
	public static final int INFO_UNAVAILABLE = 553681916;
	public static final int INFO_ERROR = 553681918;
	public static final int INFO_CANCELED = 553681936;
	public static final int INFO_COMPLETED = 553681680;

	public static final int INFO_DISCONNECTED = 553682175;
	/**
	 * Indexed by setMessage: ManagerUIObserver uses 0, 3, 5, 9 and lastMessageIndex, and
	 * setBillingSupported uses 1.
	 */
	static final String[] messages = new String[] {
		"接続エラーが発生しました。\nネットワークが接続されているか確認してください。",
		"アプリ内課金がサポートされていません。\nアプリを続行できないため終了します。",
		"購入をキャンセルしました。",
		"購入処理でエラーが発生しました。",
		"購入処理が完了しました。",
		"この商品を購入することはできません。",
		"購入処理が払い戻しされました。",
		"購入処理がキャンセルされました。",
		"マーケット問い合わせが開発エラーです。",
		"購入情報を更新しました",
		"この商品は購入済みです",
		"予期せぬエラーが発生しました",
	};

	/**
	 * With the twelve messages above this is 11, the fallback message used by onRestoreResult.
	 */
	public static final int lastMessageIndex = messages.length - 1;
	private Handler handler = null;
	private UIObserver uiObserver = null;
	private BillContentsServiceBase service = null;
	private boolean initialized = false;
	public volatile boolean billingSupported = false;

	public Activity activity = null;
	public Context context = null;
	public String message = new String();
	public boolean checking = false;

	public AlertDialog dialog = null;
	/**
	 * Creates the instance on the first call and returns the same one afterwards;
	 * queuePurchaseState and queueResponse store nothing until this has run once.
	 */
	public static BillContentsManager getInstance(){
		if(instance != null){
			return instance;
		}else{
			instance = new BillContentsManager();
			return instance;
		}
	}
	/**
	 * オブザーバ登録まで購入状態の通知を保留する
	 */
	public static void queuePurchaseState(GoogleBillingService purchaseState, String productId,
			String developerPayload, long nonce, String notificationId){
		// A call that arrives before any instance exists is dropped, not queued.
		if(instance != null){
			pendingCalls.add(new PendingRequest(instance, purchaseState, productId, developerPayload, nonce, notificationId));
		}
	}
	/**
	 * オブザーバ登録まで応答結果の通知を保留する
	 */
	public static void queueResponse(int type, BillingRequest callback, ResponseCode responseCode){
		if(instance != null){
			pendingCalls.add(new PendingRequest(instance, type, callback, responseCode));
		}
	}
	private BillContentsManager(){}
	static void logInfo(String message){
		if(message != null)Log.i("BillContentsManager", message);
	}
	static void logError(String message){
		if(message != null)Log.e("BillContentsManager", message);
	}
	/**
	 * Reads the flag from the preferences file named after the package, the same file that
	 * setDbInitialized and onRestoreResult write; context must already be set by startBilling.
	 */
	private boolean isDbInitialized(){
		SharedPreferences cfg = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return cfg.getBoolean("contents_db_init", false);
	}
	/**
	 * メッセージを設定する
	 */
	public void setMessage(int code){
		// 範囲外のインデックスは最後のメッセージにする
		if(code >= messages.length)code = messages.length - 1;
		// Example: with twelve messages, code 20 becomes 11 and selects the last message.
		message = messages[code];
	}
	public void setMessageWithDetail(int code, String detail){
		// 範囲外のインデックスは最後のメッセージにする
		if(code >= messages.length)code = messages.length - 1;
		// detail is appended directly after the message text, with no separator.
		message = messages[code] + detail;
	}
	/**
	 * Writes false into the preferences file named by key, so the next checkDbInitStatus that
	 * reads that same file requests a restore.
	 */
	public synchronized void resetDbInitFlag(Context context, String key){
		saveDbInitFlag(context, key, false);
	}
	/**
	 * A null context skips the write without notice; commit writes synchronously and its boolean
	 * result is ignored.
	 */
	void saveDbInitFlag(Context context, String key, boolean flag){
		if(context != null){
			SharedPreferences prefs = context.getSharedPreferences(
					key, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean("contents_db_init", flag);
			edit.commit();
		}
	}
	/**
	 * Replaces the record whose tag equals item.tag, otherwise appends, so each product keeps a
	 * single entry; a second notification for tag "coin" overwrites the first.
	 */
	synchronized void updateItem(PurchaseRecord item){
		int n = pendingItems.size();
		boolean processed = false;
		for(int i = 0; i < n; i++){
			if(((PurchaseRecord)pendingItems.get(i)).tag.compareTo(item.tag) == 0){
				processed = true;
				pendingItems.set(i, item);
				break;
			}
		}
		if(!processed)pendingItems.add(item);
	}
	public synchronized void setDbInitialized(boolean flag){
		// Uses the package name as the file, matching isDbInitialized.
		saveDbInitFlag(context, context.getPackageName(), flag);
	}
	/**
	 * アクティビティに紐づけて課金処理を開始する<BR>
	 * サービスクラスが未設定の場合は失敗する<BR>
	 */
	public boolean startBilling(Activity activity, PurchaseRecord[] initialItems, String payloadType, CheckBillBase mListener){
		if(activity == null){
			return false;
		}else{
			context = activity.getApplicationContext();
			this.activity = activity;
			handler = new Handler();
			// listener is static, so this assignment replaces the listener for every caller.
			this.listener = mListener;
			// Old records are discarded; null or empty entries in initialItems are skipped.
			pendingItems.clear();
			if(initialItems != null){
				for(int i = 0, n = initialItems.length; i < n; i++){
					if(initialItems[i] != null && !initialItems[i].isEmpty()){
						pendingItems.add(initialItems[i]);
					}
				}
			}
			status = INFO_CHECKING;
			// mListener must not be null. Only a value of 1 sets up the service and observer; any
			// other value leaves service null while still returning true.
			if(mListener.getMaxEntries() == 1){
				// The previous observer is cleared before a new one, bound to this activity and
				// handler, is created.
				if(uiObserver != null)BillingDispatcher.clearObserver(uiObserver);
				uiObserver = new ManagerUIObserver(this, activity, handler);
				if(service != null){
					service.unbindMarketService();
					service = null;
				}
				if(serviceClass == null){
					logError("サービス名が指定されていません");
					return false;
				}else{
					try {
						// serviceClass needs an accessible no-argument constructor; any failure
						// returns false before initialized is set.
						service = (BillContentsServiceBase)serviceClass.newInstance();
					} catch (Exception e) {e.printStackTrace();return false;}
					// The service object is created directly rather than started by the system, so
					// it needs this context before it can bind.
					service.attachContext(context);
					// Registering the observer also replays any pendingCalls into it.
					BillingDispatcher.setObserver(uiObserver);
				}
				// false means the support check could not be issued; the answer itself reaches
				// setBillingSupported through the observer.
				if(!service.checkBillingSupported())return false;
			}else{service = null;}
			initialized = true;
			return true;
		}
	}
	/**
	 * UIオブザーバを登録する
	 */
	public final void registerObserver() {
		// Does nothing unless startBilling created both a service and an observer.
		if(service != null && uiObserver != null)BillingDispatcher.setObserver(uiObserver);
	}
	/**
	 * マーケットでアプリ内課金に対応するかチェックした結果を格納する
	 */
	public void setBillingSupported(boolean supported){
		if(supported){
			billingSupported = true;
		}else{
			billingSupported = false;
			setMessage(1);
			status = INFO_ERROR;
		}
	}
	/**
	 * 商品の購入状態を返す
	 */
	public int getPurchaseState(String productId){
		// A record tagged "coin" with result PURCHASED gives INFO_PURCHASE_COMPLETED. REFUNDED
		// gives INFO_PURCHASE_REFUNDED and any other result gives INFO_PURCHASE_CANCELED.
		if(initialized && billingSupported){
			int n = pendingItems.size();
			for(int i = 0; i < n; i++){
				PurchaseRecord pr = (PurchaseRecord)pendingItems.get(i);
				if(pr.tag.compareTo(productId) == 0){
					return pr.result == GoogleBillingService.PURCHASED ? INFO_PURCHASE_COMPLETED
							: (pr.result == GoogleBillingService.REFUNDED ? INFO_PURCHASE_REFUNDED
									: INFO_PURCHASE_CANCELED);
				}
			}
			return INFO_PURCHASE_UNDEFINED;
		}else{
			logError("初期化されていない状態で購入状態問い合わせが行われた[" + productId +"]");
			return INFO_PURCHASE_UNDEFINED;
		}
	}
	/**
	 * UIオブザーバの登録を解除する
	 */
	public final void unregisterObserver() {
		if(service != null && uiObserver != null)BillingDispatcher.clearObserver(uiObserver);
	}
	/**
	 * Leaves initialized, status and the dispatcher's observer unchanged; because listener is
	 * static, clearing it affects all callers.
	 */
	public final void dispose(){
		// 表示中のダイアログがあれば消す
		if(dialog != null){dialog.dismiss();dialog = null;}
		if(service != null){service.unbindMarketService();service = null;}
		if(pendingItems != null)pendingItems.clear();
		listener = null;
		activity = null;
	}
	/**
	 * 購入処理を呼び出す
	 */
	public void requestPurchase(String productId){
		if(initialized && billingSupported){
			// Purchases are refused while a restore started by checkDbInitStatus is pending.
			if(status == INFO_NOT_UNAVAILABLE)logInfo("購入リクエストはリストチェック中はできません SKU["+ productId +"]");
			else{
				clearErrorStatus();
				message = "";
				// A false return means the request could not be issued, so the connection-error
				// message 0 is shown.
				if(!service.requestPurchase(productId, null))setMessage(0);
			}
		}
	}
	public void clearErrorStatus(){
		// Only INFO_ERROR and INFO_UNAVAILABLE are replaced, by a value that matches none of the
		// named constants here; any other status is kept.
		if(status == INFO_ERROR || status == INFO_UNAVAILABLE)status = 553681664;
	}
	public boolean isBillingUnsupported(){
		return billingUnsupported;
	}
	public void clearBillingUnsupported(){
		if(billingUnsupported)billingUnsupported = false;
	}
	public int getStatus(){
		return status;
	}
	/**
	 * アプリ内課金通知の追加を通知する
	 */
	public synchronized void notifyListener(){
		// Called by PurchaseStateTask after each record update, so that the listener's saveData
		// sees the new record.
		if(listener != null)listener.saveData();
	}
	/**
	 * 保持している課金アイテムをクリアする
	 */
	public void clearItems(){
		pendingItems.clear();
	}
	/**
	 * 購入情報の初期化が済んでいなければ復元を要求する
	 */
	public void checkDbInitStatus(){
		// Skipped while a restore is pending. Otherwise it either starts a restore, setting
		// INFO_NOT_UNAVAILABLE (INFO_ERROR if the restore cannot be issued), or sets
		// INFO_UNAVAILABLE when the flag is already true.
		if(billingSupported && status != INFO_NOT_UNAVAILABLE){
			if(!isDbInitialized()){
				status = INFO_NOT_UNAVAILABLE;
				if(!service.restoreTransactions()){
					status = INFO_ERROR;
				}
			}else{
				status = INFO_UNAVAILABLE;
			}
		}
	}
}
