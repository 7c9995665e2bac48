/*
 * Turns market broadcasts into explicit service intents for the billing service that the subclass
 * names. Only three actions are handled: IN_APP_NOTIFY, PURCHASE_STATE_CHANGED and RESPONSE_CODE.
 */
package jp.co.sellenix.androidlib.billing.google;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * マーケットからの通知を受け取り、課金サービスへ渡すレシーバの基底クラス
 */
public abstract class BillContentsReceiverBase extends BroadcastReceiver {
	public abstract Class getServiceClass();

	public abstract String getActionPrefix();

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Intent service = null;
		if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {
			// 通知IDから購入情報を取りに行かせる
			service = new Intent(getActionPrefix() + "GET_PURCHASE_INFORMATION");
			service.putExtra("notification_id", intent.getStringExtra("notification_id"));
		} else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
			service = new Intent(action);
			service.putExtra("inapp_signed_data", intent.getStringExtra("inapp_signed_data"));
			service.putExtra("inapp_signature", intent.getStringExtra("inapp_signature"));
		} else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
			service = new Intent(action);
			// A missing request_id becomes -1.
			service.putExtra("request_id", intent.getLongExtra("request_id", -1));
			// A missing code is sent on as RESULT_ERROR's ordinal.
			service.putExtra("response_code", intent.getIntExtra("response_code",
					ResponseCode.RESULT_ERROR.ordinal()));
		}
		// Any other action leaves service null, so nothing is started.
		if (service != null) {
			// setClass sends the intent to the subclass's service class directly, whatever its
			// action string is.
			service.setClass(context, getServiceClass());
			context.startService(service);
		}
	}
}
