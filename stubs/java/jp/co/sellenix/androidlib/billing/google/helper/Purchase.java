// Stand-in for the In-App Billing v3 client: one purchase the store holds.
package jp.co.sellenix.androidlib.billing.google.helper;

/**
 * Keeps a purchase's product, order id, token, state and time, each read back unchanged.
 */
public class Purchase {
    private final String sku;
    private final String orderId;
    private final String token;
    private final int state;
    private final long purchaseTime;

    public Purchase(String sku, String orderId, String token, int state, long purchaseTime) {
        this.sku = sku;
        this.orderId = orderId;
        this.token = token;
        this.state = state;
        this.purchaseTime = purchaseTime;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getToken() {
        return token;
    }

    public int getState() {
        return state;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
