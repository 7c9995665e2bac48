/*
 * Drives a licensed game from its title into a story and checks two exits: options item 6 asks to
 * return to the title, where no leaves the story running and yes reaches the title, and Back asks
 * to quit, where yes finishes the activity with non-empty suspend data.
 */
package jp.co.sellenix.grisaia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.KeyEvent;

import java.io.File;

import jp.co.sellenix.advsys.AdvEngine;
import jp.co.sellenix.advsys.ScriptState;
import jp.co.sellenix.advsys.ui.AdvAction;
import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.androidlib.EngineCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** In a story, return to title asks ("no" stays) and ends the story; Back asks to quit and suspends. */
@RunWith(RobolectricTestRunner.class)
public class QuitAndTitleJobTest extends GameJob {
	/**
	 * Starts the story from the title's first item, then waits up to 10 s for a current save slot
	 * and a script waiting on a tap.
	 */
	private void toStory() {
		host.tapTitleItem(0, 0);
		assertTrue(host.settle(() -> AdvEngine.getCurrentSlot() != null
				&& AdvEngine.current.getExecState() == ScriptState.WAITBUTTON, 10000));
	}

	@Test
	public void backAsksToQuitAndMenuAsksToReturnToTitle() throws Exception {
		host = GameHost.licensed();
		host.files.script("scr/op.psb", "first");
		host.toTitleLicensed();
		toStory();
		host.activity.onOptionsItemSelected(new RoboMenuItem(6));
		assertNotNull(host.answer("タイトル画面へ戻りますか", DialogInterface.BUTTON_NEGATIVE, 5000));
		// Thirty frames give the refused prompt time to act, so a wrongful leave to the title
		// would already show in the state below.
		host.waitFrames(30);
		assertEquals(AdvAction.InADV, AdvActivity.getState());
		host.activity.onOptionsItemSelected(new RoboMenuItem(6));
		assertNotNull(host.answer("タイトル画面へ戻りますか", DialogInterface.BUTTON_POSITIVE, 5000));
		assertTrue(host.state(AdvAction.InTitle, 10000));
		// Lets the title run some frames before the next tap on its items.
		host.waitFrames(45);

		toStory();
		host.key(KeyEvent.KEYCODE_BACK);
		assertNotNull(host.answer("ゲームを中断してアプリを終了しますか", DialogInterface.BUTTON_POSITIVE, 5000));
		assertTrue(host.activity.isFinishing());
		assertTrue(new File(EngineCore.localFilePath, "savedata_suspend.dat").length() > 0);
	}
}
