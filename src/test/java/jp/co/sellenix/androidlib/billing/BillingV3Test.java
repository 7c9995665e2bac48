package jp.co.sellenix.androidlib.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jp.co.sellenix.androidlib.billing.google.BillContentsManager;
import jp.co.sellenix.androidlib.billing.google.helper.Purchase;
import jp.co.sellenix.androidlib.billing.google.helper.Session;
import jp.co.sellenix.androidlib.license.CheckerHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Billing v3 as the launcher joins it: BillingCheckV3 on the licence base, polled by BillingPollThread. */
@RunWith(RobolectricTestRunner.class)
public class BillingV3Test {
    static final int NONE = 285246024;

    ActivityController<CheckerHost> controller;
    CheckerHost host;

    BillingCheckV3 start() {
        controller = Robolectric.buildActivity(CheckerHost.class).setup();
        host = controller.get();
        BillingCheckV3 billing = (BillingCheckV3) host.billing;
        assertTrue(CheckerHost.settle(() -> billing.getState() == 20560));
        return billing;
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void tearDown() {
        Session.owned.clear();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** A purchase flow ends not purchased; the product stays unbought and no purchase is held. */
    @Test
    public void buyEndsNotPurchasedAndStoresNothing() {
        BillingCheckV3 billing = start();
        assertTrue(billing.recordPurchase(CheckerHost.PRODUCTS[1]));
        assertTrue(CheckerHost.settle(() -> !billing.billingHelper.isBusy()));
        assertEquals(NONE, billing.getResponseCode(CheckerHost.PRODUCTS[1]));
        assertEquals(0, BillContentsManager.pendingItems.size());
    }

    /** Buying a product the store says is owned shows the store's message in the poll thread's dialog. */
    @Test
    public void buyingOwnedProductShowsMessage() {
        Session.owned.put(CheckerHost.PRODUCTS[3], new Purchase(CheckerHost.PRODUCTS[3], "order-3", "", 1, 0L));
        BillingCheckV3 billing = start();
        sleep(1000); // the poll thread sees the ready state at its next 250 ms poll
        assertTrue(billing.recordPurchase(CheckerHost.PRODUCTS[3]));
        assertTrue(CheckerHost.settle(() -> host.billingThread.dialog != null));
        assertEquals("この商品は購入済みです", BillingPollThread.message);
    }
}
