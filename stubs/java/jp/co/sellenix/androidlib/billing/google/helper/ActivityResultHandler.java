// Stand-in for the In-App Billing v3 client: told when a purchase flow has finished.
package jp.co.sellenix.androidlib.billing.google.helper;

public interface ActivityResultHandler {
    void onPurchaseFinished(BillingResult result, Purchase purchase);
}
