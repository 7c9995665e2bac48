package jp.co.sellenix.androidlib.billing.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import jp.co.sellenix.androidlib.billing.CheckBillGplay;
import jp.co.sellenix.androidlib.license.CheckerHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/** Billing v2: CheckBillGplay on the licence base, talking to the market service through its requests. */
@RunWith(RobolectricTestRunner.class)
public class BillingV2Test {
    ActivityController<CheckerHost> controller;

    @Before
    public void setUp() {
        // The market connection and the manager are process-wide.
        BillContentsServiceBase.billingService = null;
        BillContentsServiceBase.pendingRequests.clear();
        BillingDispatcher.observer = null;
        BillContentsManager.pendingCalls.clear();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    CheckerHost start() {
        Intent intent = new Intent().putExtra("v2", true);
        controller = Robolectric.buildActivity(CheckerHost.class, intent).setup();
        return controller.get();
    }

    /** Hands the market's broadcasts, which the receiver passed on as service starts, to the billing service. */
    static boolean deliverResponses() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        boolean delivered = false;
        for (Intent i = app.getNextStartedService(); i != null; i = app.getNextStartedService()) {
            if ("com.android.vending.billing.RESPONSE_CODE".equals(i.getAction())) {
                Robolectric.buildService(BillContentsService.class, i).create().startCommand(0, 1);
                delivered = true;
            }
        }
        return delivered;
    }

    /** Billing is supported, the restore at start is answered and the products read not purchased. */
    @Test
    public void startRestoresThroughMarketRequests() {
        CheckerHost host = start();
        CheckBillGplay billing = (CheckBillGplay) host.billing;
        assertTrue(CheckerHost.settle(() -> deliverResponses() || billing.getState() == 20560));
        assertTrue(CheckerHost.settle(() -> billing.getState() == 20560));
        assertTrue(BillContentsManager.getInstance().billingSupported);
        assertTrue(host.getSharedPreferences(host.getPackageName(), Context.MODE_PRIVATE)
                .getBoolean("contents_db_init", false));
        assertEquals(285246024, billing.getResponseCode(CheckerHost.PRODUCTS[0]));
    }

    /** The market's buy page is left unpaid; the purchase request ends cancelled and the product stays unbought. */
    @Test
    public void buyEndsCancelled() {
        CheckerHost host = start();
        CheckBillGplay billing = (CheckBillGplay) host.billing;
        assertTrue(CheckerHost.settle(() -> deliverResponses() || billing.getState() == 20560));
        assertTrue(CheckerHost.settle(() -> billing.getState() == 20560));
        assertTrue(billing.recordPurchase(CheckerHost.PRODUCTS[1]));
        assertTrue(CheckerHost.settle(() -> deliverResponses()
                || BillContentsManager.status == BillContentsManager.INFO_CANCELED));
        assertTrue(CheckerHost.settle(() -> BillContentsManager.status == BillContentsManager.INFO_CANCELED));
        assertEquals(285246024, billing.getResponseCode(CheckerHost.PRODUCTS[1]));
    }
}
