package jp.co.sellenix.advsys;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import jp.co.sellenix.advsys.backup.SaveDataManager;
import jp.co.sellenix.advsys.save.SysSaveData;
import jp.co.sellenix.advsys.ui.AdvAction;
import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.coroutine.ResourceCache;
import jp.co.sellenix.androidlib.graphics.TextureThread;
import jp.co.sellenix.androidlib.license.NullLicenseChecker;
import jp.co.sellenix.androidlib.sound.BufferConfig;
import jp.co.sellenix.androidlib.scene.BaseScene;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * An ADV activity with the project's debug licence checker and no billing, whose scene
 * controller runs one script through TaskAdvSysManager as the game's script runner does. The app
 * is a debug build (its signature is not the product's), so the activity's start-up task runs.
 */
public class StoryHost extends AdvActivity {
	static volatile byte[] script;
	static final AdvEngineTest.Window window = new AdvEngineTest.Window();
	static volatile TaskAdvSysManager manager;

	/** The story scene: the script runs until it ends or the activity asks to go back to the title. */
	static class Story extends BaseScene {
		Story() {
			super(null);
		}

		@Override
		protected void execute() {
			AdvActivity.setState(AdvAction.InADV);
			TaskAdvSysManager m = new TaskAdvSysManager(this);
			m.setLayer(getLayer() - 32);
			if (!m.getInstance()) {
				return;
			}
			m.getScene().attach(window);
			// The script is a file of the game's, as the runner reads it; a load reads it again.
			File file = new File(EngineCore.localFilePath, "story.psb");
			try {
				FileOutputStream out = new FileOutputStream(file);
				out.write(script);
				out.close();
			} catch (IOException e) {
				return;
			}
			m.loadScriptData(file.getPath(), script.length, script);
			manager = m;
			m.start();
			while (canContinue() && m.isActive() && AdvActivity.getState() != AdvAction.ReturnTtile) {
				yieldNode();
			}
			m.stop();
			while (m.isActive()) {
				yieldNode();
			}
			AdvActivity.setState(AdvAction.InTitle);
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		licenseChecker = new NullLicenseChecker(this, false);
		// The game's sound set-up (its scene controller does this too), before any frame runs.
		EngineCore.soundManager.initialize(new BufferConfig(3072, 300, 300, 10, 128, 32, false));
		super.onCreate(bundle);
	}

	@Override
	protected BaseScene createSceneController() {
		return new Story();
	}

	static ActivityController<StoryHost> controller;

	/** Starts the activity on a debug build of the app, with a surface for the GL thread. */
	static StoryHost start(byte[] story) throws Exception {
		script = story;
		window.text = "";
		manager = null;
		// What a new process starts without: the previous start's shared scene, suspend state and
		// backup pause (the title lifts it); and the system data it finds on disk.
		java.lang.reflect.Field shared = jp.co.sellenix.androidlib.Activity.class.getDeclaredField("sharedScene");
		shared.setAccessible(true);
		shared.set(null, null);
		EngineCore.glSurfaceView = null;
		SaveDataManager.resetSuspendData();
		SaveDataManager.resume();
		AdvActivity.setState(AdvAction.InLogo);
		EngineCore.localFilePath = RuntimeEnvironment.getApplication().getFilesDir().getCanonicalPath() + "/";
		SysSaveData.getInstance().saveToFile();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(pkg);
		info.signatures = new Signature[] { new Signature(new byte[] { 0x30, 0x01, 0x02 }) };
		info.applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		// The game's data is in place, as after the first-run download: the list that download
		// keeps (list<versionCode>.txt) names a file in the data folder the start-up task checks.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File data = new File(Environment.getExternalStorageDirectory(), pkg + "/story.dat");
		data.getParentFile().mkdirs();
		Files.write(data.toPath(), new byte[1]);
		Files.write(new File(EngineCore.localFilePath, "list" + info.versionCode + ".txt").toPath(),
				"story.dat,1,-\n".getBytes("UTF-8"));
		controller = Robolectric.buildActivity(StoryHost.class).setup();
		StoryHost host = controller.get();
		settle(() -> EngineCore.glSurfaceView != null, 5000);
		ShadowSurfaceView.FakeSurfaceHolder holder =
				shadowOf((android.view.SurfaceView) EngineCore.glSurfaceView).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(1, 800, 480);
		return host;
	}

	static boolean settle(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			SystemClock.sleep(10);
		}
		return false;
	}

	/** Waits ms of game time (the game thread steps at 30 frames a second). */
	static void pause(long ms) {
		settle(() -> false, ms);
	}

	/** A key pressed and released, held long enough for the game thread to see it. */
	void key(int keyCode) {
		dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		pause(150);
		dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		pause(150);
	}

	/** Waits for a dialog with the given message part, then clicks its button. */
	static AlertDialog answer(String message, int button, long ms) {
		AlertDialog[] found = new AlertDialog[1];
		settle(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			if (d instanceof AlertDialog && d.isShowing()
					&& String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(message)) {
				found[0] = (AlertDialog) d;
				return true;
			}
			return false;
		}, ms);
		if (found[0] != null) {
			found[0].getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		return found[0];
	}

	/** Stops the game threads; the activity stays unfinished (a finishing destroy exits). */
	static void shutdown() {
		if (controller != null) {
			controller.get().getScene().stop();
			settle(() -> !controller.get().getScene().isActive(), 5000);
		}
		ResourceCache.instance.stopAll();
		EngineCore.uiLock.stopThread(false);
		TextureThread.getInstance().stop();
		if (controller != null) {
			// The surface leaves the window: its GL thread ends, so the next start's one owns EGL.
			controller.get().getRootLayout().removeView((android.view.View) EngineCore.glSurfaceView);
			controller = null;
		}
	}
}
