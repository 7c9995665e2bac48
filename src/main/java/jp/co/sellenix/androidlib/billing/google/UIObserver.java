package jp.co.sellenix.androidlib.billing.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Base for billing callbacks. Purchase-state changes can be posted onto the given handler's
 * thread.
 */
public abstract class UIObserver {
	private final Activity activity;
	  private final Handler handler;
	  private static final Class[] startIntentSenderParamTypes = { IntentSender.class,
	      Intent.class, int.class, int.class, int.class };
	  /**
	   * null when the activity class has no such method, in which case startIntent falls back to
	   * PendingIntent.send.
	   */
	  private Method startIntentSenderMethod;
	  /**
	   * The same array is reused on every call, so startIntent must not run on two threads at
	   * once.
	   */
	  private Object[] invokeArgs = new Object[5];
	  public UIObserver(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
		// The method lookup is done once per observer.
		findStartIntentSender();
	  }
	  private void findStartIntentSender() {
		try {
		  // メソッドが存在する場合のみリフレクションで取得する
		  startIntentSenderMethod =
		      activity.getClass().getMethod("startIntentSender", startIntentSenderParamTypes);
		} catch (SecurityException e) {
		  startIntentSenderMethod = null;
		} catch (NoSuchMethodException e) {
		  startIntentSenderMethod = null;
		}
	  }
	  void startIntent(PendingIntent pendingIntent, Intent intent) {
		if (startIntentSenderMethod != null) {
		  // startIntentSenderが使える場合はそれで起動する
		  try {
			invokeArgs[0] = pendingIntent.getIntentSender();
			invokeArgs[1] = intent;
			invokeArgs[2] = 0; // flagsMask
			invokeArgs[3] = 0; // flagsValues
	        // extraFlags
	        invokeArgs[4] = 0;
			// Failures are only logged, so callers get no sign that the screen did not open.
			startIntentSenderMethod.invoke(activity, invokeArgs);
		  } catch (Exception e) {
			Log.e("UIObserver", "error starting activity", e);
		  }
		} else {
		  // 使えない場合はPendingIntentを直接送信する
		  try {
			pendingIntent.send(activity, 0 /* initialCode */, intent);
		  } catch (PendingIntent.CanceledException e) {
			Log.e("UIObserver", "error starting activity", e);
		  }
		}
	  }
	  /*
	   * 購入状態の変更をハンドラのスレッドで通知する
	   */
	  void postPurchaseStateChanged(final GoogleBillingService purchaseState, final String productId, final int responseCode,
			  final long nonce, final String developerPayload) {
		// The handler must be non-null. The callback runs on the handler's thread, not the
		// caller's.
		handler.post(new UIPostTask(this, purchaseState, productId, responseCode, nonce, developerPayload));
	  }

	  /**
	   * 復元要求の結果を受け取る
	   * @param request the request object that resulted in this callback
	   * @param responseCode the response status code for the request
	   */
	  public abstract void onRestoreResult(RestoreRequest request, ResponseCode responseCode);

	  /**
	   * 購入状態の変更通知を受け取る
	   * @param purchaseState the purchase state of the item
	   * @param productId the product id
	   * @param responseCode the response code
	   * @param nonce the nonce of the notification
	   * @param developerPayload the string passed along with the notification
	   */
	  public abstract void onPurchaseStateChanged(GoogleBillingService purchaseState, String productId,
			int responseCode, long nonce, String developerPayload);

	  /**
	   * 購入要求の結果を受け取る
	   * @param request the request object that resulted in this callback
	   * @param responseCode the response status code for the request
	   */
	  public abstract void onRequestResult(PurchaseRequest request, ResponseCode responseCode);

	  /**
	   * アプリ内課金に対応しているかの確認結果を受け取る
	   * @param supported true if In App Billing is supported
	   */
	  public abstract void onBillingSupported(boolean supported);
}
