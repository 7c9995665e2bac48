// Stand-in for the In-App Billing v3 client: told when an inventory query has finished.
package jp.co.sellenix.androidlib.billing.google.helper;

public interface BillingListener {
    void onInventoryFinished(BillingResult result, Inventory inventory);
}
