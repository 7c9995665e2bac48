package jp.co.sellenix.androidlib.billing.google;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

/**
 * 商品の購入を要求し、マーケットの購入画面を開く
 */
class PurchaseRequest extends BillingRequest {
	final String productId;
	final String developerPayload;

	PurchaseRequest(BillContentsServiceBase service, String productId, String developerPayload) {
		super(service, -1);
		this.productId = productId;
		this.developerPayload = developerPayload;
	}

	@Override
	protected long run() throws RemoteException {
		Bundle request = makeRequestBundle("REQUEST_PURCHASE");
		request.putString("ITEM_ID", productId);
		if (developerPayload != null) {
			request.putString("DEVELOPER_PAYLOAD", developerPayload);
		}
		Bundle response = BillContentsServiceBase.billingService.a(request);
		PendingIntent pendingIntent = response.getParcelable("PURCHASE_INTENT");
		if (pendingIntent == null) {
			return -1;
		}
		BillingDispatcher.startIntent(pendingIntent, new Intent());
		return response.getLong("REQUEST_ID", -1);
	}

	/**
	 * 購入要求の結果をオブザーバへ渡す 未設定なら保留する
	 */
	@Override
	protected void onResponse(ResponseCode responseCode) {
		if (BillingDispatcher.observer != null) {
			BillingDispatcher.observer.onRequestResult(this, responseCode);
		} else {
			// 1:購入要求結果
			BillContentsManager.queueResponse(1, this, responseCode);
		}
	}
}
