package jp.co.sellenix.grisaia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import java.io.File;
import java.lang.reflect.Field;

import jp.co.sellenix.advsys.AdvEngine;
import jp.co.sellenix.advsys.ScriptAssembler;
import jp.co.sellenix.advsys.text.AbstractTextWindow;
import jp.co.sellenix.advsys.text.TextLayerGroup;
import jp.co.sellenix.advsys.ui.AdvAction;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.coroutine.ResourceCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A story run by the game's script runner on the licensed start (the frame loads the save slots
 * and asks about suspend data): saving and loading from the story's options menu and the title's
 * LOAD, the purchase check on loading a save made past the purchase gate, the resume prompt on the
 * next start, and the backlog.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveLoadJobTest extends GameJob {
	/** Variable 81 holds the product a passed purchase gate checked, plus one (here product 0). */
	static final byte[] STORY = new ScriptAssembler()
			.page(1, 100, "", "first")
			.setVar(40, 7)
			.page(2, 101, "", "second")
			.setVar(40, 9)
			.page(3, 102, "", "third")
			.setVar(81, 1)
			.page(4, 103, "", "past the gate")
			.page(5, 104, "", "end").build();

	/** The licensed start to the title; START runs the story. */
	private void toStory() throws Exception {
		host = GameHost.licensed();
		host.files.write("scr/op.psb", STORY);
		host.toTitleLicensed();
		host.tapTitleItem(0, 0);
		assertTrue(shows("first"));
	}

	/** The message window's first line. */
	private static String shown() {
		AdvEngine engine = AdvEngine.current;
		if (engine == null || engine.getTextWindow() == null) {
			return null;
		}
		return ((TextLayerGroup) field(engine.getTextWindow(), AbstractTextWindow.class, "layers")).layers[0].annotation;
	}

	private boolean shows(String text) {
		return host.settle(() -> text.equals(shown()), 20000);
	}

	/** OK shows the page whole, then turns it. */
	private void next(String text) {
		for (int i = 0; i < 4 && !text.equals(shown()); i++) {
			host.key(KeyEvent.KEYCODE_DPAD_CENTER);
			host.waitFrames(20);
		}
		assertTrue("then " + text, shows(text));
	}

	/** Picks an options menu item as the activity builds the menu, once it is offered. */
	private void menu(int id) {
		RoboMenu menu = new RoboMenu(host.activity);
		assertTrue("the menu offers " + id, host.settle(() -> host.activity.onPrepareOptionsMenu(menu)
				&& menu.findItem(id) != null && menu.findItem(id).isEnabled(), 10000));
		host.activity.onOptionsItemSelected(menu.findItem(id));
	}

	/** Waits for a dialog whose message holds text, and clicks its button. */
	private boolean answer(String text, int button) {
		boolean found = host.settle(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains(text);
		}, 10000);
		if (found) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
			host.waitFrames(2);
		}
		return found;
	}

	/**
	 * On the save/load screen: the first down selects the latest save (slot 0 while there is
	 * none), up and down move from there to slot, OK asks, and yes is answered.
	 */
	private void pick(int latest, int slot, String question) {
		host.waitFrames(40);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		for (int i = latest; i != slot; i += slot > latest ? 1 : -1) {
			host.key(slot > latest ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP);
		}
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(question, answer(question, DialogInterface.BUTTON_POSITIVE));
	}

	private static int variable(int index) {
		return AdvEngine.current.getValue(index);
	}

	@Test
	public void savesToTwoSlotsAndLoadsBackFromTheStoryAndTheTitle() throws Exception {
		toStory();
		next("second");
		menu(0);
		pick(0, 0, "セーブしてよろしいですか");
		File slot0 = new File(EngineCore.localFilePath, "savedata0000.dat");
		assertTrue("slot 0 is written", host.settle(() -> slot0.length() > 0, 5000));
		next("third");
		assertEquals(9, variable(40));
		menu(0);
		pick(0, 1, "セーブしてよろしいですか");
		File slot1 = new File(EngineCore.localFilePath, "savedata0001.dat");
		assertTrue("slot 1 is written", host.settle(() -> slot1.length() > 0, 5000));

		menu(1);
		pick(1, 0, "ロードしてよろしいですか");
		assertTrue("slot 0 loads back", shows("second"));
		assertEquals(7, variable(40));

		menu(6);
		assertTrue(answer("タイトル画面へ戻りますか", DialogInterface.BUTTON_POSITIVE));
		assertTrue("back at the title", host.state(AdvAction.InTitle, 20000));
		host.waitFrames(45);
		host.tapTitleItem(0, 1);
		pick(1, 1, "ロードしてよろしいですか");
		assertTrue("slot 1 loads from the title", shows("third"));
		assertEquals(9, variable(40));
	}

	@Test
	public void saveMadePastThePurchaseGateIsHeldOnLoadWhileUnpaid() throws Exception {
		toStory();
		next("second");
		next("third");
		next("past the gate");
		menu(0);
		pick(0, 0, "セーブしてよろしいですか");
		next("end");
		menu(1);
		pick(0, 0, "ロードしてよろしいですか");
		assertTrue("loading asks for the purchase", answer("購入が必要です", DialogInterface.BUTTON_POSITIVE));
		// the purchase screen, closed unpaid, asks again: yes opens it again, no goes back to the story
		for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
			assertTrue(answer("購入処理を開始します", DialogInterface.BUTTON_POSITIVE));
			assertTrue("the purchase screen shows", host.mainTaskShown(5000));
			host.key(KeyEvent.KEYCODE_BACK);
			assertTrue("closing it asks", answer("購入画面へ進みますか", button));
		}
		assertFalse("the save stays held", host.settle(() -> "past the gate".equals(shown()), 5000));
		assertEquals("end", shown());
		assertTrue("the story takes input again", host.state(AdvAction.InADV, 5000) && !EngineCore.isUiBusy());
	}

	@Test
	public void suspendedStoryIsOfferedOnTheNextStart() throws Exception {
		toStory();
		next("second");
		// leaving mid-story writes the suspend data
		host.controller.pause().stop();
		File suspend = new File(EngineCore.localFilePath, "savedata_suspend.dat");
		assertTrue(suspend.length() > 0);

		String prompt = "前回の中断データがあります";
		relaunch();
		assertTrue("the next start asks", answer(prompt, DialogInterface.BUTTON_POSITIVE));
		host.titleRow();
		assertTrue("yes resumes there", shows("second"));
		assertEquals(7, variable(40));

		next("third");
		host.controller.pause().stop();
		assertTrue(suspend.length() > 0);
		relaunch();
		assertTrue(answer(prompt, DialogInterface.BUTTON_NEGATIVE));
		host.titleRow();
		assertTrue("no goes to the title", host.state(AdvAction.InTitle, 20000));
		assertFalse(suspend.exists());
	}

	/** A new launch of the app on the same storage, behind the licence check. */
	private void relaunch() throws Exception {
		host.stop();
		host = GameHost.licensed();
		host.acceptLicence();
	}

	@Test
	public void backlogListsShownMessagesNewestFirst() throws Exception {
		toStory();
		next("second");
		next("third");
		host.key(KeyEvent.KEYCODE_BUTTON_X);
		assertTrue(host.settle(() -> host.running("TaskBacklogNormal"), 5000));
		host.waitFrames(30);
		Object[] frames = (Object[]) field(host.node(ResourceCache.instance, "TaskBacklogNormal"), null, "frames");
		String listed = "";
		for (int i = 0; i < 3; i++) {
			Object[] lines = (Object[]) field(frames[i], null, "lines");
			listed += field(lines[0], null, "text") + "/";
		}
		assertEquals("third/second/first/", listed);
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(host.settle(() -> !host.running("TaskBacklogNormal"), 5000));
	}

	/** A private field of owner, declared in its class or in declaring when given. */
	private static Object field(Object owner, Class<?> declaring, String name) {
		try {
			Field f = (declaring != null ? declaring : owner.getClass()).getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
