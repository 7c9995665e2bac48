package jp.co.sellenix.advsys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.sellenix.advsys.choice.DefaultChoiceList;
import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SysSaveData;
import jp.co.sellenix.advsys.text.AbstractTextWindow;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.coroutine.ResourceCache;
import jp.co.sellenix.androidlib.graphics.TextArea;
import jp.co.sellenix.androidlib.scene.BaseScene;
import jp.co.sellenix.grisaia.data.MessageWindow;

/**
 * Runs scripts through AdvEngine the way the script runner sets it up and TaskAdvSysManager's
 * normal mode drives it: one execute per frame, repeated while the script waits for the player.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvEngineTest {
	private final MessageWindow window = new MessageWindow();
	private final InputFlags input = new InputFlags();
	/** The host's GL (stubs/robolectric EGLImpl), which draws nothing. */
	private final GL10 gl = hostGl();
	private AdvEngine engine;

	@Before
	public void setUp() {
		BaseScene runner = new BaseScene(null) {
			@Override
			protected void execute() {
			}
		};
		engine = new AdvEngine(runner, 1000);
		// The game's window, opened as the script runner opens it. Its page cursor's texture loads
		// only on a running GL surface, so the runner's wait for it (updateCursor) is left out.
		window.show();
		engine.attach(window);
	}

	/**
	 * Taken by reflection, as GLThread takes it: a direct call to EGLContext.getGL() ties the GL
	 * interface to the app's class loader, and Robolectric's sandbox later loads its own copy.
	 */
	private static GL10 hostGl() {
		try {
			EGLContext context = ((EGL10) EGLContext.getEGL()).eglCreateContext(null, null, null, null);
			return (GL10) EGLContext.class.getMethod("getGL").invoke(context);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The text of the window's first line, as the window laid it out. */
	private String shown() {
		try {
			Field lines = MessageWindow.class.getDeclaredField("textLines");
			lines.setAccessible(true);
			Field text = TextArea.class.getDeclaredField("text");
			text.setAccessible(true);
			return (String) text.get(((TextArea[]) lines.get(window))[0]);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private void load(String name, byte[] script) {
		engine.loadScript(name, script.length, script);
		engine.reset();
	}

	private ScriptState frame(boolean tap, boolean skip, boolean rollback) {
		// As a drawn frame does, the glyphs the window asked for go up to the font texture; until
		// then the window's lines are not ready and the script does not go on.
		EngineCore.fontCache.updateTexture(gl);
		ResourceCache.instance.update();
		input.clearKeys();
		if (tap) {
			input.pressOk();
			input.pressNext();
		}
		if (skip) {
			input.pressSkip();
		}
		if (rollback) {
			input.clearKeys();
			input.pressRollback();
		}
		ScriptState state;
		boolean resume = false;
		int count = 0;
		boolean repeat;
		do {
			state = engine.execute(input, resume);
			resume = true;
			count++;
			repeat = state == ScriptState.READY || state == ScriptState.WAITBUTTON
					|| state == ScriptState.CGFADE || state == ScriptState.WAITSHAKE;
		} while (count < 10 && repeat && engine.isWaiting());
		return state;
	}

	private ScriptState frame() {
		return frame(false, false, false);
	}

	/** A tap once the page has been revealed whole (a tap before that only shows it whole). */
	private ScriptState tap() {
		for (int i = 0; i < 100 && window.isSettled(); i++) {
			frame();
		}
		return frame(true, false, false);
	}

	@Test
	public void variablesFlagsAndConditionalJump() {
		load("branch.psb", new ScriptAssembler()
				.setVar(5, 2).setGlobal(10, 1)
				.pushVar(5).pushInt(2).op(0xB8).jumpIfZero("no")
				.pushGlobal(10).jumpIfZero("no")
				.page(1, 110, "", "yes")
				.pushVar(6).jumpIfZero("after")
				.page(2, 111, "", "never")
				.label("after", false).page(3, 112, "", "after")
				.jump("end")
				.label("no", false).page(4, 113, "", "no")
				.label("end", false).build());
		assertEquals(ScriptState.WAITBUTTON, frame());
		assertEquals("yes", shown());
		assertEquals(2, engine.getValue(5));
		assertEquals(1, SysSaveData.getInstance().slots[10]);
		tap();
		assertEquals("after", shown());
	}

	@Test
	public void callAndFarCallReturn() throws Exception {
		File other = File.createTempFile("other", ".psb");
		FileOutputStream out = new FileOutputStream(other);
		out.write(new ScriptAssembler().label("entry", true)
				.page(10, 121, "", "in other").op(0x0A).build());
		out.close();
		load("main.psb", new ScriptAssembler()
				.page(1, 120, "", "start")
				.farCall("main.psb", 0)
				.page(2, 122, "", "after call")
				.farCall(other.getAbsolutePath(), 0)
				.page(3, 123, "", "after far call")
				.jump("end")
				.label("sub", true).page(4, 124, "", "in sub").op(0x0A)
				.label("end", false).build());
		frame();
		assertEquals("start", shown());
		tap();
		assertEquals("in sub", shown());
		tap();
		assertEquals("after call", shown());
		tap();
		assertEquals("in other", shown());
		tap();
		assertEquals("after far call", shown());
		assertEquals(ScriptState.EOF, tap());
	}

	@Test
	public void choiceShowsItemsAndPickBranches() throws Exception {
		load("choice.psb", new ScriptAssembler()
				.page(1, 140, "", "which way?")
				.choice(30, new int[] { 200, 201 }, new String[] { "Left", "Right" })
				.pushVar(30).jumpIfZero("left")
				.page(2, 141, "", "went right").jump("end")
				.label("left", false).page(3, 142, "", "went left")
				.label("end", false).build());
		frame();
		assertEquals(ScriptState.MSGSEL, tap());
		DefaultChoiceList list = DefaultChoiceList.getInstance();
		assertEquals(2, list.getCount());
		assertEquals("Left", list.getItem(0).text);
		assertEquals("Right", list.getItem(1).text);
		assertEquals(ScriptState.MSGSEL, frame());
		// The list's thread clears its active flag after handing the frame back: give it its turn.
		for (int i = 0; i < 10000 && list.isActive(); i++) {
			Thread.sleep(1);
		}
		list.setPendingIndex(1);
		assertEquals(ScriptState.WAITBUTTON, frame());
		assertEquals("went right", shown());
		assertEquals(1, engine.getValue(30));
	}

	@Test
	public void textSpeedSettingReachesTheWindow() throws Exception {
		SaveData footer = SysSaveData.getInstance().footer;
		int saved = footer.speedValue;
		footer.speedValue = 60;
		try {
			load("speed.psb", new ScriptAssembler().page(1, 190, "", "slow").build());
			frame();
			Field speed = AbstractTextWindow.class.getDeclaredField("speed");
			speed.setAccessible(true);
			assertEquals(60, speed.getInt(window));
		} finally {
			footer.speedValue = saved;
		}
	}

	@Test
	public void autoModeAdvancesWithoutTap() {
		load("auto.psb", new ScriptAssembler()
				.page(1, 150, "", "first")
				.page(2, 151, "", "second").build());
		frame();
		engine.setAutoMode(true);
		// the default config's waits: 5 characters of 140 ms, then 300 ms (30 frames) once shown
		for (int i = 0; i < 60 && "first".equals(shown()); i++) {
			frame();
		}
		assertEquals("second", shown());
	}

	@Test
	public void skipRunsThroughReadTextOnly() {
		byte[] script = new ScriptAssembler()
				.page(1, 160, "", "one")
				.page(2, 161, "", "two")
				.page(3, 162, "", "three").build();
		load("skip.psb", script);
		frame();
		tap();
		tap();
		assertEquals("three", shown());
		load("skip.psb", script);
		frame(false, true, false);
		frame(false, true, false);
		assertEquals("three", shown());
		assertEquals(ScriptState.WAITBUTTON, frame(false, true, false));
		assertEquals("three", shown());
	}

	@Test
	public void rollbackReturnsToPreviousMessage() {
		setUp();
		load("rollback.psb", new ScriptAssembler()
				.page(1, 170, "", "first")
				.setVar(40, 7)
				.page(2, 171, "", "second").build());
		frame();
		tap();
		assertEquals("second", shown());
		assertEquals(7, engine.getValue(40));
		// An engine let go earlier (here setUp's) is collected while this one runs.
		System.gc();
		System.runFinalization();
		assertEquals(ScriptState.WAITBUTTON, frame(false, false, true));
		assertEquals("first", shown());
		assertEquals(0, engine.getValue(40));
		tap();
		assertEquals("second", shown());
	}

	@Test
	public void endAndReturnToTitleEndTheRun() {
		load("end.psb", new ScriptAssembler().page(1, 180, "", "last").build());
		frame();
		tap();
		assertEquals(ScriptState.EOF, engine.getExecState());
		load("title.psb", new ScriptAssembler()
				.page(1, 181, "", "bye").pushInt(0).op(0x0C)
				.page(2, 182, "", "unreached").build());
		frame();
		tap();
		assertEquals(ScriptState.RET_TITLE, engine.getExecState());
		assertEquals("bye", shown());
	}

	@Test
	public void unknownOpcodeIsSkippedAndMissingScriptFails() {
		load("error.psb", new ScriptAssembler()
				.op(0x03)
				.pushString("cg/missing.png").pushInt(0).op(0x20)
				.pushInt(500).pushInt(1).op(0x23)
				.pushInt(100).pushInt(-1).pushString("bgm/missing.ogg").op(0x30)
				.page(1, 190, "", "still running")
				.farJump("no/such/script.psb", 0).build());
		assertEquals(ScriptState.WAITBUTTON, frame());
		assertEquals("still running", shown());
		assertEquals(ScriptState.ERROR, tap());
		assertTrue(engine.getExecState() == ScriptState.ERROR);
	}
}
