package jp.co.sellenix.advsys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.KeyEvent;

import java.io.File;

import jp.co.sellenix.androidlib.EngineCore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** Saving, loading and resuming a story through the activity's menu and TaskAdvSysManager. */
@RunWith(RobolectricTestRunner.class)
public class SaveLoadTest {
	static final byte[] STORY = new ScriptAssembler()
			.page(1, 100, "", "first")
			.setVar(40, 7)
			.page(2, 101, "", "second")
			.setVar(40, 9)
			.page(3, 102, "", "third")
			.page(4, 103, "", "end").build();

	@After
	public void tearDown() {
		StoryHost.shutdown();
	}

	private static boolean shows(String text) {
		return StoryHost.settle(() -> text.equals(StoryHost.window.text), 30000);
	}

	private static int variable(int index) {
		return StoryHost.manager.getScene().getValue(index);
	}

	/** On the save/load screen: down selects the latest slot, OK asks, and yes is answered. */
	private static boolean pickSlot(StoryHost host, String question) {
		for (int i = 0; i < 5; i++) {
			StoryHost.pause(500);
			host.key(KeyEvent.KEYCODE_DPAD_DOWN);
			host.key(KeyEvent.KEYCODE_DPAD_CENTER);
			if (StoryHost.answer(question, DialogInterface.BUTTON_POSITIVE, 1500) != null) {
				return true;
			}
		}
		return false;
	}

	/** J14: a save to slot 1 writes its files; a later load resumes at that message and its variables. */
	@Test
	public void savedSlotLoadsBackToTheSameMessage() throws Exception {
		StoryHost host = StoryHost.start(STORY);
		assertTrue(shows("first"));
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(shows("second"));
		assertEquals(7, variable(40));

		host.onOptionsItemSelected(new RoboMenuItem(0));
		assertTrue("save asks first", pickSlot(host, "セーブしてよろしいですか"));
		String dir = EngineCore.localFilePath;
		assertTrue(StoryHost.settle(() -> new File(dir, "savedata0000.dat").length() > 0, 5000));
		assertTrue(new File(dir, "savedata0000.dat.hdr").exists());
		assertTrue(new File(dir, "savedata0000.dat.png").exists());

		StoryHost.pause(1000);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(shows("third"));
		assertEquals(9, variable(40));

		host.onOptionsItemSelected(new RoboMenuItem(1));
		assertTrue("load asks first", pickSlot(host, "ロードしてよろしいですか"));
		assertTrue(shows("second"));
		assertEquals(7, variable(40));
	}

	/** J15: leaving the game writes suspend data; the next start offers it and resumes there. */
	@Test
	public void suspendedRunIsOfferedAndResumedOnNextStart() throws Exception {
		StoryHost host = StoryHost.start(STORY);
		assertTrue(shows("first"));
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(shows("second"));
		StoryHost.controller.pause().stop();
		assertTrue(new File(EngineCore.localFilePath, "savedata_suspend.dat").length() > 0);
		StoryHost.shutdown();
		StoryHost.window.text = "";

		StoryHost.start(STORY);
		assertNotNull("the start offers the suspended run",
				StoryHost.answer("中断データがあります", DialogInterface.BUTTON_POSITIVE, 10000));
		assertTrue(shows("second"));
		assertEquals(7, variable(40));
	}

	/** J13: the backlog screen lists the messages shown so far, newest first. */
	@Test
	public void backlogListsShownMessages() throws Exception {
		StoryHost host = StoryHost.start(STORY);
		assertTrue(shows("first"));
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(shows("second"));
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(shows("third"));
		host.key(KeyEvent.KEYCODE_BUTTON_X);
		Object log = field(StoryHost.manager, "messageLog");
		assertTrue(StoryHost.settle(() -> ((jp.co.sellenix.androidlib.scene.BaseScene) log).isActive(), 5000));
		StoryHost.pause(1000);
		Object[] frames = (Object[]) field(log, "frames");
		String shown = "";
		for (int i = 0; i < 3; i++) {
			Object[] lines = (Object[]) field(frames[i], "lines");
			shown += field(lines[0], "text") + "/";
		}
		assertEquals("third/second/first/", shown);
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(StoryHost.settle(() -> !((jp.co.sellenix.androidlib.scene.BaseScene) log).isActive(), 5000));
	}

	private static Object field(Object owner, String name) throws Exception {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}
}
