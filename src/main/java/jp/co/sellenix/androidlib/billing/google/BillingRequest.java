/*
 * Base class for one request to the market billing service. A subclass's run sends the request.
 * execute sends at once when a connection exists, and otherwise queues the request in the shared
 * pendingRequests and binds.
 */
package jp.co.sellenix.androidlib.billing.google;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * マーケット課金サービスへの要求の基底クラス
 * 接続前の要求は保留され、接続後に送られる
 */
abstract class BillingRequest {
	final BillContentsServiceBase service;
	private final int startId;
	protected long requestId;

	BillingRequest(BillContentsServiceBase service, int startId) {
		this.service = service;
		this.startId = startId;
	}

	public int getStartId() {
		return startId;
	}

	/**
	 * 接続済みなら送り、未接続なら保留して接続する
	 */
	public boolean execute() {
		// This returns true when the request was sent now. It returns false only if there is no
		// connection and binding also fails.
		if (isReady()) {
			return true;
		}
		if (service.bindToMarketService()) {
			BillContentsServiceBase.pendingRequests.add(this);
			return true;
		}
		return false;
	}

	/**
	 * 接続済みなら要求を送り、応答待ちとして登録する 未接続ならfalse
	 */
	public boolean isReady() {
		if (BillContentsServiceBase.billingService != null) {
			try {
				// When run returns 0 or more, the request is kept in pendingCallbacks under that
				// ID, so a later response code can reach onResponse. A return of -1 registers
				// nothing.
				requestId = run();
				if (requestId >= 0) {
					BillContentsServiceBase.pendingCallbacks.put(requestId, this);
				}
				return true;
			} catch (RemoteException e) {
				// Clearing the shared connection makes this return false, so execute binds again
				// and queues the request.
				BillContentsServiceBase.billingService = null;
			}
		}
		return false;
	}

	/**
	 * 要求を送り、応答を待つ要求IDを返す 待たないときは-1
	 */
	protected abstract long run() throws RemoteException;

	/**
	 * マーケットから応答コードが届いたときに呼ばれる
	 */
	protected void onResponse(ResponseCode responseCode) {
	}

	/**
	 * These are the keys that every request shares, with API version 1.
	 */
	protected Bundle makeRequestBundle(String method) {
		Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", method);
		request.putInt("API_VERSION", 1);
		request.putString("PACKAGE_NAME", service.getPackageName());
		return request;
	}
}
