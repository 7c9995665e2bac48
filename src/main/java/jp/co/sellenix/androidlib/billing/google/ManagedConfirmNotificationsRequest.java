/*
 * Sends the notification IDs in NOTIFY_IDS as a CONFIRM_NOTIFICATIONS request. It returns the
 * market's request ID, so the response code can be matched to this request later.
 */
package jp.co.sellenix.androidlib.billing.google;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * 購入状態の通知を受け取ったことをマーケットへ伝える
 */
class ManagedConfirmNotificationsRequest extends BillingRequest {
	final String[] notificationIds;

	ManagedConfirmNotificationsRequest(BillContentsServiceBase service, int startId, String[] notificationIds) {
		super(service, startId);
		this.notificationIds = notificationIds;
	}

	@Override
	protected long run() throws RemoteException {
		Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
		request.putStringArray("NOTIFY_IDS", notificationIds);
		Bundle response = BillContentsServiceBase.billingService.a(request);
		// A reply without REQUEST_ID gives -1, and then nothing waits for a response.
		return response.getLong("REQUEST_ID", -1);
	}
}
