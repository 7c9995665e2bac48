/*
 * Verifies purchase-state notifications and parses them. newNonce makes a random nonce for each
 * request and records it. find checks the signature with BillContentsServiceBase.publicKey, then
 * accepts the data only if its nonce is one that was recorded. Each accepted order becomes a
 * NotificationItem.
 */
package jp.co.sellenix.androidlib.billing.google;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * 購入状態の通知を検証して取り出す
 * 要求に付けたナンスを覚えておき、署名が公開鍵で確かめられ、ナンスが既知の通知だけを受け付ける
 */
class NotificationStore {
	private static final SecureRandom random = new SecureRandom();
	private static final HashSet knownNonces = new HashSet();

	/**
	 * 要求に付けるナンスを作り、覚えておく
	 */
	static long newNonce() {
		long nonce = random.nextLong();
		// The set is locked here and in find, because both methods change it.
		synchronized (knownNonces) {
			knownNonces.add(nonce);
		}
		return nonce;
	}

	/**
	 * 署名済みの通知から購入状態の一覧を返す 検証できないときはnull
	 */
	static ArrayList find(String signedData, String signature) {
		// Missing data, a missing signature or a failed signature check all give null before any
		// JSON is parsed.
		if (signedData == null || signature == null
				|| !verify(BillContentsServiceBase.publicKey, signedData, signature)) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(signedData);
			long nonce = json.optLong("nonce");
			synchronized (knownNonces) {
				// Removing the nonce lets each nonce be accepted only once, so a repeated
				// notification returns null. The nonce is removed before the orders are parsed, so
				// it is used up even if parsing fails later.
				if (!knownNonces.remove(nonce)) {
					return null;
				}
			}
			ArrayList list = new ArrayList();
			JSONArray orders = json.optJSONArray("orders");
			// If the orders array is missing, the result is an empty list, not null.
			for (int i = 0, n = (orders == null) ? 0 : orders.length(); i < n; i++) {
				JSONObject order = orders.getJSONObject(i);
				NotificationItem item = new NotificationItem();
				// A purchaseState outside 0 to 2 leaves the state null.
				item.state = GoogleBillingService.fromCode(order.getInt("purchaseState"));
				item.productId = order.getString("productId");
				item.developerPayload = order.optString("developerPayload", "");
				item.nonce = nonce;
				item.notificationId = order.optString("notificationId", null);
				// The order's own notificationId is the ID to confirm, and it is null when absent.
				item.confirmationId = item.notificationId;
				list.add(item);
			}
			return list;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Decodes the Base64 X.509 key and checks the Base64 signature over signedData with
	 * SHA1withRSA.
	 */
	private static boolean verify(String publicKey, String signedData, String signature) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(signedData.getBytes());
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}
}
