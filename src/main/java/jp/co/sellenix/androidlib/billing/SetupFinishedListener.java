/*
 * Receives the end of billing-helper setup and writes the outcome into its BillingCheckV3 owner's
 * fields. On failure it marks billing unsupported, stores a user message, appends to debugLog and
 * sets state to 20528, all only when billingManager is non-null. On success it sets state to 20528
 * if billingHelper has become null. Otherwise it records support when billingManager exists and
 * sets state to 20496.
 */
package jp.co.sellenix.androidlib.billing;

import jp.co.sellenix.androidlib.billing.google.helper.BillingResult;
import jp.co.sellenix.androidlib.billing.google.helper.SetupListener;

class SetupFinishedListener implements SetupListener {
    final BillingCheckV3 owner;

    SetupFinishedListener(BillingCheckV3 This) { owner = This; }

    @Override
    public void onIabSetupFinished(BillingResult result) {
        BillingCheckV3.logMessage("Start AppBilling Setup finished.");

        if (!result.isSuccess()) {
            // Oh noes, there was a problem.
            BillingCheckV3.logError("Problem setting up in-app billing: " + result);

            // Without a billingManager the failure is only logged, and state keeps whatever value
            // it had.
            if (owner.billingManager != null) {
                owner.billingManager.setBillingSupported(false);
                owner.billingSupported = false;
                owner.debugLog = owner.debugLog + "APP in Bill Not Support\n";
                owner.message = "\u30a2\u30d7\u30ea\u5185\u8cfc\u5165\u6a5f\u80fd\u3092\u4f7f\u7528\u3059\u308b\u3053\u3068\u304c\u3067\u304d\u307e\u305b\u3093\u3002\n" +
                        "\u6709\u52b9\u306a\u30a2\u30ab\u30a6\u30f3\u30c8\u3067\u30ed\u30b0\u30a4\u30f3\u3057\u3066\u3044\u308b\u304b\u78ba\u8a8d\u3057\u3066\u4e0b\u3055\u3044\u3002\n" +
                        "Play\u30b9\u30c8\u30a2\u30a2\u30d7\u30ea\u304c\u6700\u65b0\u3067\u3042\u308b\u304b\u78ba\u8a8d\u3057\u3066\u4e0b\u3055\u3044\u3002";
                owner.state = 20528;
            }

            return;
        }

        // Have we been disposed of in the meantime? If so, quit.
        if (owner.billingHelper == null) {
            // This is the same state a setup failure sets, so state alone does not tell the two
            // cases apart.
            owner.state = 20528;

            return;
        }

        // IAB is fully set up. Now, let's get an inventory of stuff we own.
        BillingCheckV3.logMessage("Setup successful. Querying inventory.");

        if (owner.billingManager != null) {
            owner.billingManager.setBillingSupported(true);
            owner.billingSupported = true;
            owner.debugLog = owner.debugLog + "APP in Bill Support\\n";
        }

        // This is set even when billingManager is null; it is the same value
        // NullBilling.initialize sets before its polling sequence.
        owner.state = 20496;
    }
}
