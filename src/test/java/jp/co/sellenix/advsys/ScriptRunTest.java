package jp.co.sellenix.advsys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import java.util.function.BooleanSupplier;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.GLRenderer;
import jp.co.sellenix.androidlib.SurfaceView;
import jp.co.sellenix.androidlib.coroutine.ResourceCache;
import jp.co.sellenix.androidlib.gesture.GestureManager;
import jp.co.sellenix.androidlib.graphics.TextureThread;
import jp.co.sellenix.androidlib.scene.BaseScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * A script run as the game's script runner runs it: TaskAdvSysManager builds the engine, the text
 * window is attached, the script loaded and the manager started; the player's OK key goes on, and
 * the runner sees the script's end in getScriptStatus().
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptRunTest {

	/** One frame of the game loop (GameLoop2's order). */
	private static void frame() throws InterruptedException {
		EngineCore.renderState.update();
		GestureManager.getInstance().update();
		ResourceCache.instance.update();
		Thread.sleep(2);
	}

	/**
	 * Frames until done holds or 20 s pass: textures are made ready on the texture and GL threads,
	 * and a scene's thread leaves only when it gets its turn, so this waits in real time.
	 */
	private static void framesUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.nanoTime() + 20000000000L;
		while (!done.getAsBoolean() && System.nanoTime() < end) {
			frame();
		}
	}

	private static void pressOk() throws InterruptedException {
		EngineCore.renderState.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		frame();
		EngineCore.renderState.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		frame();
	}

	@Test
	public void managerRunsScriptUntilItsEnd() throws Exception {
		// What the activity sets up before the scene controller runs.
		System.loadLibrary("prot");
		Context context = RuntimeEnvironment.getApplication();
		EngineCore.init(context);
		EngineCore.renderState.init(context);
		GestureManager.getInstance().init(context);
		SurfaceView view = new SurfaceView(context);
		TextureThread.getInstance().start();
		EngineCore.glSurfaceView = view;
		view.start(new GLRenderer(view));
		view.setRenderMode(1);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(1, 800, 480);
		view.onResume2();

		BaseScene runner = new BaseScene(null) {
			@Override
			protected void execute() {
				while (canContinue()) {
					yieldNode();
				}
			}
		};
		runner.setLayer(1000);
		assertTrue(runner.start());
		TaskAdvSysManager manager = new TaskAdvSysManager(runner);
		manager.setLayer(runner.getLayer() - 32);
		assertTrue(manager.getInstance());
		AdvEngineTest.Window window = new AdvEngineTest.Window();
		manager.getScene().attach(window);
		byte[] script = new ScriptAssembler()
				.page(1, 300, "Yuuji", "first")
				.page(2, 301, "", "second").build();
		assertTrue(manager.loadScriptData("run.psb", script.length, script));
		assertTrue(manager.start());

		framesUntil(() -> "first".equals(window.text));
		assertEquals("first", window.text);
		assertEquals("Yuuji", window.speaker);
		for (int i = 0; i < 5; i++) {
			frame();
		}
		assertEquals("first", window.text);
		pressOk();
		for (int i = 0; i < 30 && !"second".equals(window.text); i++) {
			frame();
		}
		assertEquals("second", window.text);
		pressOk();
		for (int i = 0; i < 30 && manager.getScriptStatus() != ScriptState.EOF; i++) {
			frame();
		}
		assertEquals(ScriptState.EOF, manager.getScriptStatus());

		manager.stop();
		framesUntil(() -> !manager.isActive());
		assertFalse(manager.isActive());
		runner.stop();
	}
}
