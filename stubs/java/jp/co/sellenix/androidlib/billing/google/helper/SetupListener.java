// Stand-in for the In-App Billing v3 client: told when the session's setup has finished.
package jp.co.sellenix.androidlib.billing.google.helper;

public interface SetupListener {
    void onIabSetupFinished(BillingResult result);
}
