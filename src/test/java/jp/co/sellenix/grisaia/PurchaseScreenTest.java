package jp.co.sellenix.grisaia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import jp.co.sellenix.advsys.ui.AdvAction;
import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.advsys.ui.MenuBuilder;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.billing.google.helper.Purchase;
import jp.co.sellenix.androidlib.billing.google.helper.Session;
import jp.co.sellenix.gr1.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The launcher's purchase screen (billView) with its licence refused and billing v3 ready. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseScreenTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	GameHost host;

	GrisaiaActivity start() {
		// An earlier test's launcher, finished but never destroyed, may leave the engine loop running,
		// which the next launch takes for a second instance.
		EngineCore.uiLock.stop();
		host = new GameHost(tmp.getRoot());
		// 0x5050: setup done and the inventory query answered
		assertTrue(host.settle(() -> host.activity.billing.getState() == 0x5050, 8000));
		return host.activity;
	}

	@After
	public void tearDown() {
		Session.owned.clear();
		AdvActivity.setState(AdvAction.InLogo);
		host.stop();
	}

	/** The title menu's purchase item shows the screen; unpaid products read 購入する, enabled, a paid one 購入済み. */
	@Test
	public void titleMenuShowsBuyButtonsByInventory() {
		Session.owned.put(GrisaiaActivity.productIds[2], new Purchase(GrisaiaActivity.productIds[2], "order-2", "", 0, 1000L));
		GrisaiaActivity activity = start();
		AdvActivity.setState(AdvAction.InTitle);
		activity.onOptionsItemSelected(new RoboMenuItem(MenuBuilder.MENUID_PRODUCT_PURCHASE));
		assertTrue(host.settle(() -> activity.billView.getParent() != null, 5000));
		for (int i = 0; i < GrisaiaActivity.productIds.length; i++) {
			Button button = activity.billView.findViewById(GrisaiaActivity.buyButtonIds[i]);
			assertEquals(i == 2 ? "購入済み" : "購入する", button.getText().toString());
			assertEquals(i != 2, button.isEnabled());
		}
	}

	/** The screen's support button asks first, and yes opens the billing support page. */
	@Test
	public void supportButtonOpensSupportPage() {
		GrisaiaActivity activity = start();
		activity.billView.findViewById(R.id.button9).performClick();
		assertNotNull(activity.dialog);
		assertEquals(activity.getString(R.string.check_openbrowser), shadowOf(activity.dialog).getMessage().toString());
		activity.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(activity.getString(R.string.billsupport_url), view.getDataString());
	}
}
