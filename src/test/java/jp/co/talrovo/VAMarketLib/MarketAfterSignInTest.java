package jp.co.talrovo.VAMarketLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import jp.co.talrovo.VAMarketLib.Downloader.DownloadCallback;
import jp.co.talrovo.VAMarketLib.Downloader.DownloadManager;
import jp.co.talrovo.VAMarketLib.Downloader.VAMarketDownloadService3;
import jp.co.talrovo.VAMarketLib.updater.AutoUpdater;
import jp.co.talrovo.VAMarketLib.updater.UpdateListener;
import localserver.MarketServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The phases LicenseChecker2 runs after the sign-in (which the market stand-in
 * refuses, so these tests begin there), against the market stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketAfterSignInTest {

	/** Hosts the phase's dialogs the way the checker's activity does. */
	public static class Host extends Activity implements UpdateListener, DownloadCallback {
		DownloadManager downloads;
		boolean noUpdate;
		boolean finished;

		// Robolectric's showDialog asks for the dialog by id alone.
		@Override
		protected Dialog onCreateDialog(int id) {
			return downloads.createDialog(this, id, null);
		}

		@Override
		protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
			downloads.updateDialog(id, dialog, args);
		}

		public void onNoUpdate() {
			noUpdate = true;
		}

		public void onDownloadError() {
		}

		public void onReady() {
		}

		public void onComplete2() {
			finished = true;
		}

		public void onError() {
			finished = true;
		}
	}

	private MarketServer server;
	private Host host;

	@Before
	public void setUp() throws Exception {
		server = MarketServer.start();
		String local = "http://localhost:" + MarketServer.port();
		System.setProperty("stubs.route.market.example", local);
		System.setProperty("stubs.route.dl.market.example", local);
		host = Robolectric.buildActivity(Host.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("stubs.route.market.example");
		System.clearProperty("stubs.route.dl.market.example");
	}

	/** The version check reaches the server, which has no update; the check ends quietly. */
	@Test
	public void updateCheckFindsNoUpdate() throws Exception {
		AutoUpdater updater = new AutoUpdater(host, "title", "game1", 1000, true, host);
		updater.startCheck();
		for (long end = System.currentTimeMillis() + 10000; !host.noUpdate && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(host.noUpdate);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, server.requests.size());
		String request = server.requests.get(0);
		assertTrue(request, request.startsWith("/api/GetVersionUpXMLForAppli.php "));
		assertTrue(request, request.contains("game_id=game1") && request.contains("version_code=1"));
	}

	/**
	 * The data download runs in VAMarketDownloadService3; without a sign-in the server
	 * refuses the list, and the manager shows the server's message with only a way out.
	 */
	@Test
	public void dataDownloadShowsTheRefusal() throws Exception {
		// Robolectric starts no services: it hands the bound connection the one the manifest declares.
		Intent intent = new Intent(host, VAMarketDownloadService3.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(host, VAMarketDownloadService3.class),
				Robolectric.buildService(VAMarketDownloadService3.class, intent).create().get().onBind(intent));
		host.downloads = new DownloadManager();
		// As LicenseChecker2 starts it.
		host.downloads.start(host, "site", "sid", "access", "game1", "download", 1,
				"___DL.json", null, true, 1000, 1000, 0, host, false);
		AlertDialog error = null;
		for (long end = System.currentTimeMillis() + 10000; error == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
			host.downloads.pollStatus(host);
			shadowOf(Looper.getMainLooper()).idle();
			Dialog d = ShadowDialog.getLatestDialog();
			if (d instanceof AlertDialog && !(d instanceof android.app.ProgressDialog) && d.isShowing()) {
				error = (AlertDialog) d;
			}
		}
		String message = ((TextView) error.findViewById(android.R.id.message)).getText().toString();
		assertTrue(message, message.contains(MarketServer.REFUSAL));
		assertTrue(server.requests.get(0).startsWith("/api/DownloadGameDataVer2.php "));
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(host.finished);
	}
}
