// Stand-in for the In-App Billing v3 client: there is no store here, so it answers unpaid (setup succeeds, the inventory holds no purchase, a purchase flow ends not purchased).
package jp.co.sellenix.androidlib.billing.google.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class Session {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    /** What the store holds for this user: always empty here; only tests put purchases in it. */
    public static final Map<String, Purchase> owned = new HashMap<String, Purchase>();

    final Context context;
    final String publicKey;
    final Handler handler = new Handler(Looper.getMainLooper());
    boolean logging = false;
    boolean disposed = false;
    volatile boolean busy = false;
    int purchaseRequestCode = -1;
    ActivityResultHandler purchaseListener = null;

    public Session(Context context, String publicKey) {
        this.context = context;
        this.publicKey = publicKey;
    }

    public void setLogging(boolean enable) {
        logging = enable;
    }

    public boolean isBusy() {
        return busy;
    }

    /** Connects to the store; answers on the main thread that billing is available. */
    public void startSetup(final SetupListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    listener.onIabSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                }
            }
        });
    }

    /** Asks the store what the user owns; answers on the main thread. */
    public void queryInventoryAsync(boolean querySkuDetails, final BillingListener listener) {
        busy = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                busy = false;
                if (!disposed) {
                    listener.onInventoryFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                            new Inventory(owned));
                }
            }
        });
    }

    /**
     * Opens the store's buy page for a product. A product the user owns is refused at once; for any
     * other the page is left without paying, and its cancelled result comes back through
     * handleActivityResult on the main thread.
     */
    public void launchPurchaseFlow(Activity activity, String sku, final int requestCode,
            ActivityResultHandler listener, String developerPayload) {
        if (owned.containsKey(sku)) {
            listener.onPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned."), null);
            return;
        }
        busy = true;
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleActivityResult(requestCode, Activity.RESULT_CANCELED, null);
            }
        });
    }

    /** Takes the buy page's result; false when the result is not the purchase flow's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        ActivityResultHandler listener = purchaseListener;
        purchaseListener = null;
        busy = false;
        if (disposed) {
            return true;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onPurchaseFinished(new BillingResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onPurchaseFinished(new BillingResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    public void dispose() {
        disposed = true;
        purchaseListener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
