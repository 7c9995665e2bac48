package jp.co.sellenix.advsys.advconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.time.Duration;

import javax.imageio.ImageIO;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.sellenix.advsys.ScriptState;
import jp.co.sellenix.advsys.TaskAdvSysManager;
import jp.co.sellenix.advsys.advconfig.settings.TaskConfig;
import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SysSaveData;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.Renderer;
import jp.co.sellenix.androidlib.SurfaceView;
import jp.co.sellenix.androidlib.coroutine.ResourceCache;
import jp.co.sellenix.androidlib.gesture.GestureManager;
import jp.co.sellenix.androidlib.graphics.RenderInfo;
import jp.co.sellenix.androidlib.graphics.TextureThread;
import jp.co.sellenix.androidlib.io.DataSource;
import jp.co.sellenix.androidlib.io.FileLoader;
import jp.co.sellenix.androidlib.scene.BaseScene;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The config screen as the menu opens it: TaskBase.open() raises the request, TaskAdvSysManager,
 * waiting for the player, sees it and runs its config screen (set up as the script runner does),
 * and touches and keys on the screen's pages change the settings record.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigScreenTest {
	/** The activity the engine shows its dialogs on. */
	public static class Host extends jp.co.sellenix.androidlib.Activity {
		@Override
		protected BaseScene createSceneController() {
			return null;
		}
	}

	/** Serves one blank image for every picture the screens ask for. */
	static class ImageSource extends DataSource {
		final byte[] png;

		ImageSource(byte[] png) {
			this.png = png;
		}

		@Override
		public InputStream openStream(String path) {
			return path.endsWith(".png") ? new ByteArrayInputStream(png) : null;
		}
	}

	private final Context app = RuntimeEnvironment.getApplication();
	private final SaveData footer = SysSaveData.getInstance().footer;
	private BaseScene runner;
	private TaskAdvSysManager manager;
	private TaskConfig screen;
	/** Scenes that run while the script waits: the runner, the manager and the engine's own. */
	private int base;
	/** What the engine asked the activity for (Activity.handleMessage). */
	private final List<Integer> posted = new ArrayList<Integer>();
	private ImageSource images;

	@Before
	public void setUp() throws Exception {
		System.loadLibrary("prot");
		EngineCore.init(app);
		// .png names stay .png outside a release build
		EngineCore.debugMode = true;
		EngineCore.handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				posted.add(msg.what);
				return true;
			}
		});
		GestureManager.getInstance().init(app);
		EngineCore.renderState.init(app);
		EngineCore.soundManager.initialize(null);
		footer.resetToDefaults();

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(768, 512, BufferedImage.TYPE_INT_ARGB), "png", png);
		images = new ImageSource(png.toByteArray());
		FileLoader.addSource(images);

		SurfaceView view = new SurfaceView(app);
		TextureThread.getInstance().start();
		EngineCore.glSurfaceView = view;
		view.start(new Renderer() {
			public void onSurfaceCreated2(GL10 gl, EGLConfig config) {
				EngineCore.gl = gl;
			}
			public void onSurfaceChanged2(GL10 gl, int width, int height) {
				EngineCore.viewport.setScreenSize(gl, width, height);
			}
			public void onDrawFrame(GL10 gl) {
				// what EngineCore.drawFrame does each frame
				EngineCore.fontCache.updateTexture(gl);
				EngineCore.viewport.beginFrame(gl);
				EngineCore.spriteManager.drawAll(gl);
				EngineCore.viewport.endScene(gl);
			}
		});
		view.setRenderMode(1);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(1, 800, 480);
		view.onResume2();

		// the script runner's setup: a script that waits for the player
		runner = new BaseScene(null) {
			@Override
			protected void execute() {
				while (canContinue()) {
					yieldNode();
				}
			}
		};
		runner.setLayer(1000);
		assertTrue(runner.start());
		manager = new TaskAdvSysManager(runner);
		manager.setLayer(runner.getLayer() - 32);
		assertTrue(manager.getInstance());
		byte[] script = { 0, 16, 0, 0, 0, 0, 0, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0x11, 0x12 };
		assertTrue(manager.loadScriptData("wait.psb", script.length, script));
		screen = new TaskConfig(manager);
		manager.setConfigScreen(screen);
		assertTrue(manager.start());
		for (int i = 0; i < 300 && manager.getScriptStatus() != ScriptState.WAITBUTTON; i++) {
			frame();
		}
		assertEquals(ScriptState.WAITBUTTON, manager.getScriptStatus());
		frames(10);
		base = ResourceCache.instance.size();
	}

	@After
	public void tearDown() throws Exception {
		runner.stop();
		for (int i = 0; i < 400 && ResourceCache.instance.size() > 0; i++) {
			frame();
		}
		TextureThread.getInstance().stop();
		EngineCore.activity = null;
	}

	/** One pass of GameLoop2: keys, touches, the scenes, the sound. */
	private void frame() throws Exception {
		EngineCore.renderState.update();
		GestureManager.getInstance().update();
		ResourceCache.instance.update();
		EngineCore.soundManager.update();
		// the host's clock moves one frame, so two taps are not a double tap
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
		Thread.sleep(2);
	}

	private void frames(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			frame();
		}
	}

	/**
	 * Frames until n more scenes run than before the screen: the screen, its preview line and the
	 * shown page make three, and an open panel of the page a fourth. Pictures load on other
	 * threads, so this waits.
	 */
	private void untilScenes(int n) throws Exception {
		for (int i = 0; i < 1000 && ResourceCache.instance.size() != base + n; i++) {
			frame();
		}
		assertEquals(base + n, ResourceCache.instance.size());
		frames(10);
	}

	/** A tap at a point of the 800x480 screen, then a few frames. */
	private void tap(int x, int y) throws Exception {
		RenderInfo info = EngineCore.viewport.getRenderInfo();
		float rx = x * info.scale + info.offsetX;
		float ry = y * info.scale + info.offsetY;
		long t = SystemClock.uptimeMillis();
		GestureManager.getInstance().dispatchTouch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, rx, ry, 0));
		GestureManager.getInstance().dispatchTouch(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, rx, ry, 0));
		frames(5);
	}

	/** A key pressed for a few frames, released, then more frames. */
	private void key(int code, int held) throws Exception {
		int meta = code == KeyEvent.KEYCODE_BACK ? KeyEvent.META_ALT_ON : 0;
		EngineCore.renderState.onKeyDown(code, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, meta));
		frames(held);
		EngineCore.renderState.onKeyUp(code, new KeyEvent(0, 0, KeyEvent.ACTION_UP, code, 0, meta));
		frames(5);
	}

	/** The menu's request (AdvActivity for menu item 2), then frames until the first page is up. */
	private TaskConfig openFromMenu() throws Exception {
		TaskBase.open();
		untilScenes(3);
		assertTrue(screen.isActive());
		return screen;
	}

	private AlertDialog untilDialog(AlertDialog previous) throws Exception {
		for (int i = 0; i < 300 && ShadowAlertDialog.getLatestAlertDialog() == previous; i++) {
			frame();
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog != previous && dialog.isShowing());
		return dialog;
	}

	private void close(TaskConfig screen) throws Exception {
		key(KeyEvent.KEYCODE_BACK, 1);
		for (int i = 0; i < 300 && screen.isActive(); i++) {
			frame();
		}
		assertFalse(screen.isActive());
		// the manager is back to the script
		frames(10);
		assertEquals(base, ResourceCache.instance.size());
	}

	private static int leftVolume(Object player) throws Exception {
		Field f = player.getClass().getDeclaredField("leftVolume");
		f.setAccessible(true);
		return f.getInt(player);
	}

	@Test
	public void volumeSliderIsKeptInAdvsysDatAndReachesTheSound() throws Exception {
		TaskConfig screen = openFromMenu();
		int before = footer.shadowRed;
		// the volume page's box, then its first row: the slider panel
		tap(150, 200);
		frames(30);
		tap(600, 60);
		untilScenes(4);
		// the first key focuses the voice slider, each press of right raises it by 2
		key(KeyEvent.KEYCODE_DPAD_RIGHT, 1);
		key(KeyEvent.KEYCODE_DPAD_RIGHT, 1);
		key(KeyEvent.KEYCODE_DPAD_RIGHT, 1);
		int voice = before + 4;
		assertEquals(voice, footer.shadowRed);
		// back closes the panel, back again the screen
		key(KeyEvent.KEYCODE_BACK, 1);
		untilScenes(3);
		close(screen);
		assertEquals(voice, footer.shadowRed);
		assertEquals(voice * footer.tintRed / 255, leftVolume(EngineCore.soundManager.voicePlayer));

		assertTrue(SysSaveData.getInstance().saveToFile());
		footer.shadowRed = 0;
		assertTrue(SysSaveData.getInstance().loadFromFile());
		assertEquals(voice, SysSaveData.getInstance().footer.shadowRed);
	}

	@Test
	public void resetToDefaultsAsksFirst() throws Exception {
		EngineCore.activity = Robolectric.buildActivity(Host.class).get();
		footer.windowStyle = 1;
		footer.shadowRed = 17;
		TaskConfig screen = openFromMenu();
		// the reset box: a dialog asks, "no" keeps the values
		tap(150, 350);
		AlertDialog dialog = untilDialog(null);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		frames(30);
		assertEquals(1, footer.windowStyle);
		assertEquals(17, footer.shadowRed);
		// asked again, "yes" restores the defaults
		tap(150, 350);
		dialog = untilDialog(dialog);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		frames(30);
		assertEquals(0, footer.windowStyle);
		assertEquals(229, footer.shadowRed);
		close(screen);
	}

	@Test
	public void cancelledFontChoiceRestoresSavedSettings() throws Exception {
		TaskConfig screen = openFromMenu();
		footer.shadowRed = 40;
		// the font row, then the second font: its file is missing, so a download is asked for
		tap(600, 240);
		untilScenes(4);
		tap(500, 200);
		assertEquals(2, footer.fontChoice);
		assertTrue(posted.contains(88));
		// the download is cancelled: what AdvActivity.onActivityResult does for request 272
		footer.loadFromBuffer();
		footer.apply();
		assertEquals(0, footer.fontChoice);
		assertEquals(40, footer.shadowRed);
		key(KeyEvent.KEYCODE_BACK, 1);
		untilScenes(3);
		close(screen);
	}

	@Test
	public void stoppingTheEngineEndsAnOpenScreen() throws Exception {
		TaskConfig screen = openFromMenu();
		// as when the activity finishes while the screen is open
		runner.stop();
		for (int i = 0; i < 300 && ResourceCache.instance.size() > 0; i++) {
			frame();
		}
		assertFalse(screen.isActive());
		assertEquals(0, ResourceCache.instance.size());
	}
}
