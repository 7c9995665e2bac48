// Stand-in for the In-App Billing v3 client: the purchases an inventory query found.
package jp.co.sellenix.androidlib.billing.google.helper;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases;

    Inventory(Map<String, Purchase> purchases) {
        this.purchases = new HashMap<String, Purchase>(purchases);
    }

    /** The purchase of a product, or null when the user does not own it. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
