package jp.co.sellenix.grisaia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.KeyEvent;

import jp.co.sellenix.advsys.ui.AdvAction;
import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.androidlib.EngineCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The story's purchase gate (event 79) holds the script while the product is unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseGateJobTest extends GameJob {
	@Test
	public void gateStaysShutUnpaidAndClosingItsScreenAsks() throws Exception {
		host = GameHost.licensed();
		host.files.script("scr/op.psb", 79, "after the gate");
		host.toTitleLicensed();
		int titles = host.count("sys/title.pt2");
		host.tapTitleItem(0, 0);
		assertTrue(host.opened("scr/op.psb", 8000));
		// the gate warns and checks the storage before its purchase screen
		assertNotNull(host.answer("購入後の返品はできません", DialogInterface.BUTTON_POSITIVE, 10000));
		assertNotNull(host.answer("空き容量", DialogInterface.BUTTON_POSITIVE, 10000));
		assertNotNull(host.answer("購入処理を開始します", DialogInterface.BUTTON_POSITIVE, 10000));
		assertTrue("the purchase screen shows", host.mainTaskShown(5000));
		host.waitFrames(30);
		assertEquals("still unpaid", 285246024, EngineCore.activity.billing.getResponseCode(GrisaiaActivity.productIds[0]));
		assertEquals("the script stays held at the gate", AdvAction.InADV, AdvActivity.getState());
		assertEquals("it never reaches its end", titles, host.count("sys/title.pt2"));
		// closing the screen unpaid asks whether to go to the purchase screen again
		host.key(KeyEvent.KEYCODE_BACK);
		assertNotNull(host.answer("購入を確認できませんでした", DialogInterface.BUTTON_NEGATIVE, 10000));
	}
}
