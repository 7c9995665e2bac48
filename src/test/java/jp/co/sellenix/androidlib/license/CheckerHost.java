package jp.co.sellenix.androidlib.license;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import jp.co.sellenix.androidlib.billing.BillingCheckV3;
import jp.co.sellenix.androidlib.billing.CheckBillGplay;
import jp.co.sellenix.androidlib.billing.google.BillContentsService;

/**
 * The smallest activity on the licence base: picks the checkers as the launcher's onCreate does
 * (server licence, billing v3), or billing v2 as its onNewIntent does when the intent says "v2".
 */
public class CheckerHost extends CheckerActivity {
    public static final String[] PRODUCTS = {
        "gr1_kakinid00", "gr1_kakinid01", "gr1_kakinid02", "gr1_kakinid03", "gr1_kakinid04",
    };
    public static final String KEY = "YOUR_LICENSE_PUBLIC_KEY";

    @Override
    protected void onCreate(Bundle bundle) {
        // Robolectric's package has no signing certificate; an installed app always has one.
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                new Signature[] { new Signature(new byte[] { 0x30, 0x01, 0x02 }) };
        licenseChecker = new ServerLicenseChecker(this, KEY);
        billing = getIntent().getBooleanExtra("v2", false)
                ? new CheckBillGplay(this, KEY, BillContentsService.class, PRODUCTS.length)
                : new BillingCheckV3(this, KEY, PRODUCTS, false);
        super.onCreate(bundle);
    }

    @Override
    protected void onLicenseAccepted() {
    }

    /** Runs the main looper until the condition holds (the checkers' threads post to it). */
    public static boolean settle(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
