package jp.co.sellenix.grisaia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import jp.co.sellenix.advsys.save.SysSaveData;
import jp.co.sellenix.advsys.ui.AdvAction;
import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.coroutine.ResourceCache;
import jp.co.sellenix.androidlib.graphics.RenderInfo;
import jp.co.sellenix.androidlib.graphics.TextureThread;
import jp.co.sellenix.androidlib.io.DataSource;
import jp.co.sellenix.androidlib.io.FileLoader;
import jp.co.sellenix.androidlib.scene.BaseScene;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The launcher activity with its licence check in force (the stand-in refuses), and the scene
 * controller it would start once the licence is accepted, driven frame by frame by the game
 * loop. Data files live under a storage root the test makes (images as the game first asks for
 * them); every path the game opens is noted.
 */
final class GameHost {
	ActivityController<GrisaiaActivity> controller;
	GrisaiaActivity activity;
	BaseScene controllerScene;
	GameFiles files;
	final List<String> opened = new CopyOnWriteArrayList<String>();

	/** Starts the activity; the licence check refuses, and the files go under root. */
	GameHost(File root) {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).signatures =
				new Signature[] { new Signature(new byte[] { 0x30, 0x01, 0x02 }) };
		// An earlier test's activity, finished but never destroyed (a finishing destroy exits the
		// process), may leave the engine loop running, which the launch takes for a second instance.
		EngineCore.uiLock.stop();
		EngineCore.glSurfaceView = null;
		controller = Robolectric.buildActivity(GrisaiaActivity.class).setup();
		activity = controller.get();
		// 40: the licence server refused (LicenseChecker.STATE_NOT_LICENSED); the engine still starts
		// behind the refusal (onLicensed).
		settle(() -> activity.licenseChecker.getState() == 40 && EngineCore.activity == activity
				&& EngineCore.glSurfaceView != null, 8000);
		ShadowSurfaceView.FakeSurfaceHolder holder =
				shadowOf((android.view.SurfaceView) EngineCore.glSurfaceView).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(1, 800, 480);
		// The GL thread draws frames on the new surface before the game starts.
		long frame = EngineCore.frameCount;
		settle(() -> EngineCore.gl != null && EngineCore.frameCount > frame + 5, 5000);
		AdvActivity.saveDownloadPath(root.getPath());
		files = new GameFiles(new File(root, pkg));
		FileLoader.addSource(new DataSource() {
			@Override
			public InputStream openStream(String path) {
				opened.add(path);
				// Images are made as the game first asks for them; the storage source then reads them.
				try {
					if (path.endsWith(".pt2") && !files.has(path)) {
						files.pt2(path);
					}
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
				return null;
			}
		});
	}

	/** Title menu item (page, slot) centres: TitleTask.itemPoints plus half the 186x46 hit box. */
	static final int[][][] TITLE_ITEMS = {
		{ { 228, 412 }, { 404, 412 }, { 580, 412 } },
		{ { 160, 412 }, { 326, 412 }, { 482, 412 }, { 648, 412 } },
	};

	/** Starts the scene controller and waits through the logo to the title. */
	void toTitle() throws Exception {
		files.ogg("bgm/bgm32.ogg");
		startController();
		assertTrue("the logo shows", opened("grp/logo.png", 8000));
		assertTrue("then the title " + opened, opened("sys/title.pt2", 20000));
		assertTrue(opened.indexOf("grp/logo.pt2") < opened.indexOf("sys/title.pt2"));
		assertTrue(state(AdvAction.InTitle, 5000));
		assertTrue("the title music starts", opened("bgm/bgm32.ogg", 5000));
		waitFrames(45);
	}

	/** Taps a title menu entry; the second page is reached with the arrow at the right edge. */
	void tapTitleItem(int page, int slot) {
		if (page == 1) {
			tap(772, 412);
			waitFrames(30);
		}
		tap(TITLE_ITEMS[page][slot][0], TITLE_ITEMS[page][slot][1]);
	}

	boolean state(AdvAction action, long ms) {
		return settle(() -> AdvActivity.getState() == action, ms);
	}

	int count(String path) {
		int n = 0;
		for (String p : opened) {
			if (p.equals(path)) {
				n++;
			}
		}
		return n;
	}

	/**
	 * The program's own start once the licence is accepted, in its debug mode: the application is
	 * debuggable (so the frame's signature check passes, as the debug build's does) and the launcher's
	 * onLicenseAccepted starts its frame scene (TaskAdvSysFrame: system save, resume prompt, billing
	 * wait, first-run download) with the scene controller as its game task. The game's data lives
	 * where the frame keeps it: the device's external storage (mounted), in Android/data/<pkg>.
	 */
	static GameHost licensed() {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(pkg).applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GameHost host = new GameHost(new File(Environment.getExternalStorageDirectory(), "Android/data"));
		// The game's data is in place, as after the first-run download: the list that download
		// keeps (list<versionCode>.txt) names the title music, in the data folder the frame checks.
		try {
			host.files.ogg("bgm/bgm32.ogg");
			Files.write(new File(EngineCore.localFilePath, "list" + EngineCore.versionCode + ".txt").toPath(),
					"bgm/bgm32.ogg,1,-\n".getBytes("UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return host;
	}

	/** Starts the frame behind the licence check; debug mode shows its menu, whose first row is the title. */
	void startLicensed() throws Exception {
		acceptLicence();
		titleRow();
	}

	/** Debug mode's menu comes first; its first row leads to the title. */
	void titleRow() {
		assertTrue("the debug menu comes first", settle(() -> running("SceneMenu"), 10000));
		waitFrames(10);
		tap(130, 50);
	}

	/** The licence accepted: the frame starts (its prompts, such as the resume prompt, come before the menu). */
	void acceptLicence() throws Exception {
		Method accepted = jp.co.sellenix.androidlib.Activity.class.getDeclaredMethod("onLicenseAccepted");
		accepted.setAccessible(true);
		accepted.invoke(activity);
		controllerScene = activity.getScene();
	}

	/** Starts the licensed frame and goes through the debug menu and the logo to the title. */
	void toTitleLicensed() throws Exception {
		files.ogg("bgm/bgm32.ogg");
		startLicensed();
		assertTrue("then the title " + opened, opened("sys/title.pt2", 20000));
		assertTrue(state(AdvAction.InTitle, 5000));
		waitFrames(45);
	}

	/** What onLicenseAccepted would start: the activity's scene controller. */
	void startController() {
		controllerScene = activity.createSceneController();
		controllerScene.start();
	}

	boolean settle(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			// Robolectric's SystemClock.sleep only moves the host's clock; the real wait keeps
			// the host's timers in step with the game's frames on any machine.
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			SystemClock.sleep(10);
		}
		return false;
	}

	/** Lets about n frames of the game loop (30 a second) pass. */
	void waitFrames(int n) {
		settle(() -> false, n * 34L);
	}

	/** Waits until the activity's main task view (such as the purchase screen) lies over the game and shows. */
	boolean mainTaskShown(long ms) {
		android.view.ViewGroup root = activity.getRootLayout();
		return settle(() -> root.getChildCount() == 3 && root.getChildAt(2).isShown(), ms);
	}

	/** Whether the game opened path; an image named .png is read as its .pt2. */
	boolean opened(String path, long ms) {
		String pt2 = path.replaceAll("\\.png$", ".pt2");
		return settle(() -> opened.contains(path) || opened.contains(pt2), ms);
	}

	/** Whether a scene of this class is in the coroutine queue (a screen that is open). */
	boolean running(String className) {
		return running(ResourceCache.instance, className);
	}

	/** The same in another coroutine queue (an engine's events run in their own). */
	boolean running(ResourceCache queue, String className) {
		return node(queue, className) != null;
	}

	/** The scene of this class in the coroutine queue, or null. */
	Object node(ResourceCache queue, String className) {
		try {
			java.lang.reflect.Field f = ResourceCache.class.getDeclaredField("nodes");
			java.lang.reflect.Field lock = ResourceCache.class.getDeclaredField("lock");
			f.setAccessible(true);
			lock.setAccessible(true);
			Object[] nodes;
			synchronized (lock.get(queue)) {
				nodes = ((List<?>) f.get(queue)).toArray();
			}
			for (Object node : nodes) {
				if (node != null && node.getClass().getSimpleName().equals(className)) {
					return node;
				}
			}
			return null;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A tap at (x, y) in the game's 800x480 units. */
	void tap(int x, int y) {
		RenderInfo info = EngineCore.viewport.getRenderInfo();
		float rx = x * info.scale + info.offsetX, ry = y * info.scale + info.offsetY;
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, rx, ry, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, rx, ry, 0);
		EngineCore.glSurfaceView.dispatchTouchEvent(down);
		EngineCore.glSurfaceView.dispatchTouchEvent(up);
		waitFrames(3);
	}

	/** Waits for a dialog whose message holds text, then presses its button. */
	AlertDialog answer(String text, int button, long ms) {
		AlertDialog[] found = new AlertDialog[1];
		settle(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			if (d instanceof AlertDialog && d.isShowing()
					&& String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(text)) {
				found[0] = (AlertDialog) d;
			}
			return found[0] != null;
		}, ms);
		if (found[0] != null) {
			found[0].getButton(button).performClick();
			waitFrames(3);
		}
		return found[0];
	}

	void key(int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		waitFrames(2);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		waitFrames(2);
	}

	/** Stops the game threads; the activity is left unfinished (a finishing destroy exits). */
	void stop() {
		if (controllerScene != null) {
			controllerScene.stop();
			settle(() -> !controllerScene.isActive(), 5000);
		}
		ResourceCache.instance.stopAll();
		EngineCore.uiLock.stop();
		TextureThread.getInstance().stop();
		// Taking the view out of its window ends its GL thread, which holds the one EGL context.
		((android.view.ViewGroup) EngineCore.glSurfaceView.getParent()).removeView(EngineCore.glSurfaceView);
		// The next activity sets these again when its engine starts.
		EngineCore.glSurfaceView = null;
		EngineCore.activity = null;
		// A new process starts without the frame that onLicenseAccepted shared (it builds a scene only
		// while none is shared), its FileLoader holds only its first two sources (assets, files), no
		// dialog or screen holds the UI (which keeps keys from the game) and the system save is read
		// afresh, so a later launch in this process starts its own frame, reads its own storage root
		// and takes keys.
		EngineCore.uiRefCount = 0;
		EngineCore.setUiState(false);
		try {
			Field shared = jp.co.sellenix.androidlib.Activity.class.getDeclaredField("sharedScene");
			shared.setAccessible(true);
			shared.set(null, null);
			Field source = FileLoader.class.getDeclaredField("source");
			source.setAccessible(true);
			List<?> sources = (List<?>) source.get(null);
			sources.subList(2, sources.size()).clear();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		SysSaveData.getInstance().reset();
	}
}
