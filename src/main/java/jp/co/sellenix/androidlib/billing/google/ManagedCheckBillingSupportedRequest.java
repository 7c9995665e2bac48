/*
 * Asks whether in-app billing is supported. The answer goes straight to BillingDispatcher, not
 * through a response callback.
 */
package jp.co.sellenix.androidlib.billing.google;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * アプリ内課金に対応しているかを問い合わせる
 */
class ManagedCheckBillingSupportedRequest extends BillingRequest {
	ManagedCheckBillingSupportedRequest(BillContentsServiceBase service) {
		// A start ID of -1 shows that no particular service start is tied to this request.
		super(service, -1);
	}

	@Override
	protected long run() throws RemoteException {
		Bundle response = BillContentsServiceBase.billingService.a(makeRequestBundle("CHECK_BILLING_SUPPORTED"));
		// A reply without RESPONSE_CODE counts as an error, so it is reported as not supported.
		int responseCode = response.getInt("RESPONSE_CODE", ResponseCode.RESULT_ERROR.ordinal());
		BillingDispatcher.dispatchBillingSupported(responseCode == ResponseCode.RESULT_OK.ordinal());
		// Returning -1 means isReady registers no callback for this request.
		return -1;
	}
}
