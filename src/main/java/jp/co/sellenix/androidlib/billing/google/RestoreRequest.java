package jp.co.sellenix.androidlib.billing.google;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * 購入済みの商品の復元を要求する
 */
class RestoreRequest extends BillingRequest {
	RestoreRequest(BillContentsServiceBase service) {
		super(service, -1);
	}

	@Override
	protected long run() throws RemoteException {
		Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
		request.putLong("NONCE", NotificationStore.newNonce());
		Bundle response = BillContentsServiceBase.billingService.a(request);
		return response.getLong("REQUEST_ID", -1);
	}

	@Override
	protected void onResponse(ResponseCode responseCode) {
		BillingDispatcher.dispatchRestoreResult(service, this, responseCode);
	}
}
