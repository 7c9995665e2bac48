/*
 * Sends a GET_PURCHASE_INFORMATION request for the given notification IDs, with a fresh nonce
 * attached.
 */
package jp.co.sellenix.androidlib.billing.google;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * 通知IDの購入情報を要求する 情報は購入状態変更の通知で届く
 */
class ManagedGetPurchaseInfoRequest extends BillingRequest {
	final String[] notificationIds;

	ManagedGetPurchaseInfoRequest(BillContentsServiceBase service, int startId, String[] notificationIds) {
		super(service, startId);
		this.notificationIds = notificationIds;
	}

	@Override
	protected long run() throws RemoteException {
		Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
		// newNonce records this value, and NotificationStore.find accepts the signed reply only if
		// it carries a recorded nonce.
		request.putLong("NONCE", NotificationStore.newNonce());
		request.putStringArray("NOTIFY_IDS", notificationIds);
		Bundle response = BillContentsServiceBase.billingService.a(request);
		// The ID returned here is the one isReady registers in pendingCallbacks. If it is missing,
		// the value is -1.
		return response.getLong("REQUEST_ID", -1);
	}
}
