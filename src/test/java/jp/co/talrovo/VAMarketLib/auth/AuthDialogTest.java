/*
 * Signs in to the market against a local server that refuses the credentials. HostActivity routes
 * the activity's dialog callbacks to the AuthDialog under test and records whether it completed.
 * The test fills in the sign-in form, waits for a different dialog to replace it, and checks that
 * this dialog shows the server's refusal. It also checks that no completion was reported and no
 * token was stored.
 */
package jp.co.talrovo.VAMarketLib.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import localserver.MarketServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Market sign-in against the market stand-in, which refuses. */
@RunWith(RobolectricTestRunner.class)
public class AuthDialogTest {

	/** Hosts the auth dialogs the way the market activity does. */
	public static class HostActivity extends Activity implements AuthListener {
		/**
		 * Must be assigned before any dialog is shown, since both callbacks below use it.
		 */
		AuthDialog auth;
		boolean completed;

		@Override
		protected Dialog onCreateDialog(int id) {
			return auth.createDialog(id, null);
		}

		/**
		 * Either prepare overload the framework calls reaches prepareDialog; this one passes no
		 * arguments.
		 */
		@Override
		protected void onPrepareDialog(int id, Dialog dialog) {
			auth.prepareDialog(id, dialog, null);
		}

		@Override
		protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
			auth.prepareDialog(id, dialog, args);
		}

		@Override
		public void onComplete() {
			completed = true;
		}
	}

	private MarketServer server;

	@Before
	public void setUp() throws Exception {
		server = MarketServer.start();
		// Points the market host at the local server; tearDown clears the property so later tests
		// do not inherit it.
		System.setProperty("stubs.route.market.example", "http://localhost:" + MarketServer.port());
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("stubs.route.market.example");
	}

	/**
	 * Idles the main looper every 20 ms and returns the latest showing AlertDialog. ProgressDialog
	 * is excluded because it is also an AlertDialog. After the timeout it fails with an
	 * AssertionError.
	 */
	private static AlertDialog waitForDialog(long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog d = ShadowDialog.getLatestDialog();
			if (d instanceof AlertDialog && d.isShowing() && !(d instanceof android.app.ProgressDialog)) {
				return (AlertDialog) d;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no dialog");
	}

	private static String message(AlertDialog d) {
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void signInIsRefusedWithTheServersMessage() throws Exception {
		HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
		activity.auth = new AuthDialog(activity, "game1", 100, false, null);
		activity.auth.dismiss();

		// Automatic log-in fetches the site name, then asks for ID and password.
		AlertDialog form = waitForDialog(10000);
		// The form's message begins with the site name the server returned.
		assertTrue(message(form), message(form).startsWith(MarketServer.SITE_NAME));
		activity.auth.userIdInput.setText("user");
		activity.auth.passwordInput.setText("secret");
		form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		AlertDialog error = waitForDialog(10000);
		// Right after the click the form can still be the latest showing dialog, so polling goes
		// on until another one replaces it; each call may fail after 10 s.
		while (error == form) {
			error = waitForDialog(10000);
		}
		// The error text is a fixed prefix followed by the server's refusal, with nothing in
		// between.
		assertEquals("認証に失敗しました。" + MarketServer.REFUSAL, message(error));
		assertFalse(activity.completed);
		// Either a missing token key or an empty stored value passes, since the default is also
		// empty.
		assertEquals("", activity.getSharedPreferences("VAMarketPref", 0).getString("token", ""));
	}
}
