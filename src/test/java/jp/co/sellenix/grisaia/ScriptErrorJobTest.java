/*
 * Runs a story whose script holds only a far call to a script never written, then checks that the
 * engine's alert names the calling script, that the title image is read again and that the state
 * is back at the title.
 */
package jp.co.sellenix.grisaia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import jp.co.sellenix.advsys.ui.AdvAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A script error (a far call to a missing script) shows the engine's alert and goes back to the title. */
@RunWith(RobolectricTestRunner.class)
public class ScriptErrorJobTest extends GameJob {
	@Test
	public void scriptErrorAlertsAndReturnsToTitle() throws Exception {
		host = new GameHost(tmp.getRoot());
		new GameScript().op(0x09, "scr/missing.psb", 0).op(0x0A).write(host.files, "scr/op.psb");
		host.toTitle();
		// Reads of the title image so far; a higher count later shows the title was loaded anew.
		int titles = host.count("sys/title.pt2");
		host.tapTitleItem(0, 0);
		assertTrue(host.opened("scr/op.psb", 8000));
		assertTrue("the alert tells of the error", host.settle(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing()
					&& shadowOf(dialog).getMessage().toString().contains("scr/op.psb");
		}, 10000));
		assertTrue("the title comes back", host.settle(() -> host.count("sys/title.pt2") > titles, 15000));
		assertTrue(host.state(AdvAction.InTitle, 5000));
	}
}
