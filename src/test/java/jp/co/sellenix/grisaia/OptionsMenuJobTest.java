package jp.co.sellenix.grisaia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.webkit.WebView;

import java.io.InputStream;
import java.util.Scanner;

import jp.co.sellenix.advsys.AdvEngine;
import jp.co.sellenix.advsys.ScriptState;
import jp.co.sellenix.advsys.ui.webview;
import jp.co.sellenix.androidlib.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/** The options menu offers each state's items; save and backlog only once there is something. */
@RunWith(RobolectricTestRunner.class)
public class OptionsMenuJobTest extends GameJob {
	private static String items(Menu menu) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < menu.size(); i++) {
			s.append(menu.getItem(i).getItemId()).append(menu.getItem(i).isEnabled() ? "" : "-").append(' ');
			if (menu.getItem(i).hasSubMenu()) {
				s.append("[ ").append(items(menu.getItem(i).getSubMenu())).append("] ");
			}
		}
		return s.toString().trim();
	}

	private String menu() {
		RoboMenu menu = new RoboMenu(host.activity);
		boolean shown = host.activity.onPrepareOptionsMenu(menu);
		return (shown ? "" : "hidden ") + items(menu);
	}

	private boolean page(String text, long ms) {
		return host.settle(() -> AdvEngine.getCurrentSlot() != null && text.equals(AdvEngine.getCurrentSlot().description)
				&& AdvEngine.current.getExecState() == ScriptState.WAITBUTTON, ms);
	}

	@Test
	public void menuOffersEachStatesItems() throws Exception {
		host = GameHost.licensed();
		host.files.script("scr/op.psb", "first", "second");
		host.toTitleLicensed();
		// title: load, config, help, data check, other [export, import, delete data], quit
		assertEquals("1 2 4 8 12 [ 11 10 20] 7", menu());
		host.tapTitleItem(0, 0);
		assertTrue(page("first", 10000));
		// story: save, load, backlog (once a page has gone by), config, help, return to title
		assertEquals("0 1 3- 2 4 6", menu());
		// taps until the next page: the window takes one only once its lines are ready
		for (int i = 0; i < 10 && !page("second", 1000); i++) {
			host.tap(400, 240);
		}
		assertEquals("0 1 3 2 4 6", menu());
	}

	@Test
	public void helpItemShowsTheBundledPage() throws Exception {
		host = GameHost.licensed();
		host.toTitleLicensed();
		RoboMenu menu = new RoboMenu(host.activity);
		host.activity.onPrepareOptionsMenu(menu);
		host.activity.onOptionsItemSelected(menu.findItem(4));
		webview help = Robolectric.buildActivity(webview.class,
				shadowOf(host.activity).getNextStartedActivityForResult().intent).setup().get();
		assertEquals("file:///android_asset/about.html",
				shadowOf((WebView) help.findViewById(ViewIds.webView)).getLastLoadedUrl());
		try (InputStream page = help.getAssets().open("about.html")) {
			assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("操作説明"));
		}
	}
}
