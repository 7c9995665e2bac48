package jp.co.sellenix.grisaia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import jp.co.sellenix.advsys.ui.AdvAction;
import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.gr1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The story's purchase gate (event 79) holds the script while the product is unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseGateJobTest extends GameJob {
	@Test
	public void gateStaysShutUnpaid() throws Exception {
		host = new GameHost(tmp.getRoot());
		host.files.script("scr/op.psb", 79, "after the gate");
		host.toTitle();
		int titles = host.count("sys/title.pt2");
		host.tapTitleItem(0, 0);
		assertTrue(host.opened("scr/op.psb", 8000));
		// the gate warns before the purchase screen; going on asks the billing stand-in, which answers unpaid
		String text = host.activity.getText(R.string.in_game_billing_warning).toString();
		assertTrue("the purchase warning shows", host.settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& text.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 10000));
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 10; i++) {
			host.tap(400, 240);
			host.waitFrames(10);
		}
		assertEquals("still unpaid", 285246024, EngineCore.activity.billing.getResponseCode(GrisaiaActivity.productIds[0]));
		assertEquals("the script stays held at the gate", AdvAction.InADV, AdvActivity.getState());
		assertEquals("it never reaches its end", titles, host.count("sys/title.pt2"));
	}
}
