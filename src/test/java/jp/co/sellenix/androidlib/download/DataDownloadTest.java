/*
 * Sets up a local file server and an activity, and points the engine's paths at temporary folders.
 * The tests then drive a real download: list phase, payload phase, and the post-download check,
 * including resuming a cut file. They also drive two menu flows by clicking through their dialogs:
 * deleting downloaded data from a chosen storage, and the MD5 data check. Each test writes the
 * game's list itself; the download tests serve it as list.php, while the menu tests place it as
 * list1.txt in the engine's files folder.
 */
package jp.co.sellenix.androidlib.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Random;

import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.advsys.ui.MenuBuilder;
import jp.co.sellenix.androidlib.AppResources;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.scene.BaseScene;
import localserver.FileServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The game-data download against the local file server, through ListDownloader (list and payload
 * phases) and StartDownloadAction (MD5 check and its result); the menu's delete and data check.
 */
@RunWith(RobolectricTestRunner.class)
public class DataDownloadTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private FileServer server;
	private Activity activity;
	private File served;
	private ListDownloader controller;
	private File storage;
	private File target;
	private byte[] one;
	private byte[] two;

	@Before
	public void setUp() throws Exception {
		served = tmp.newFolder("served");
		server = FileServer.start(served);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		storage = tmp.newFolder("storage");
		// Files land in storage/Android/data/<package>, which sdDataPath names below; storage is
		// the parent that the delete screen is later made to scan.
		target = tmp.newFolder("storage", "Android", "data", activity.getPackageName());
		EngineCore.context = activity;
		EngineCore.packageName = activity.getPackageName();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		EngineCore.localFilePath = activity.getFilesDir().getCanonicalPath() + "/";
		EngineCore.versionCode = 1;
		EngineCore.sdDataPath = target.getAbsolutePath() + "/";
		// Seeded Random gives the same contents on every run, and the different seeds and sizes
		// (150000 and 70000 bytes) keep the two files apart.
		one = bytes(1, 150000);
		two = bytes(2, 70000);
		controller = new ListDownloader(activity);
		// The list name follows list<versionCode>.txt, matching versionCode 1 set above.
		controller.initialize("list1.txt", target.getAbsolutePath(), 1);
		new File(served, "data").mkdir();
		Files.write(new File(served, "data/one.bin").toPath(), one);
		Files.write(new File(served, "data/two.bin").toPath(), two);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static byte[] bytes(long seed, int n) {
		byte[] b = new byte[n];
		new Random(seed).nextBytes(b);
		return b;
	}

	private static String md5(byte[] b) throws Exception {
		// A positive BigInteger of the digest, padded to 32 hex digits, keeps leading zero bytes
		// in the hash string.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
	}

	private void serveList(String md5One) throws Exception {
		// The list's first line is the base URL of the files, then one "name,size,md5" line per
		// file.
		String list = "http://localhost:" + FileServer.port() + "/data/\n"
				+ "one.bin," + one.length + "," + md5One + "\n"
				+ "two.bin," + two.length + "," + md5(two) + "\n";
		// serverUrl0 names this list.
		Files.write(new File(served, "list.php").toPath(), list.getBytes("UTF-8"));
	}

	private static void waitFor(DownloadTask task) throws InterruptedException {
		// Polls for up to 20 s, idling the main looper each round so anything the task posts there
		// runs; the final idle runs what was posted as it finished.
		for (long end = System.currentTimeMillis() + 20000; !task.finished && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(task.finished);
	}

	/** The list phase, then the payload phase, as DownloadThread has them run. */
	private void download() throws Exception {
		controller.startListDownload();
		waitFor(controller.downloadTask);
		assertTrue(controller.downloadTask.allDownloaded);
		controller.startDownload();
		waitFor(controller.downloadTask);
		assertTrue(controller.downloadTask.allDownloaded);
	}

	/** The check DownloadThread runs after the download; true when it reports the data damaged. */
	private boolean damaged() throws Exception {
		// The action is run directly on this thread; lp stays true until the thread's loop ends,
		// and the outcome is then read from the controller.
		DownloadThread thread = new DownloadThread(controller, activity);
		thread.startLoop();
		new StartDownloadAction(thread).run();
		for (long end = System.currentTimeMillis() + 20000; thread.lp && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(thread.lp);
		return controller.isCompleted();
	}

	@Test
	public void twoFilesLandAndPassTheCheck() throws Exception {
		serveList(md5(one));
		download();
		assertArrayEquals(one, Files.readAllBytes(new File(target, "one.bin").toPath()));
		assertArrayEquals(two, Files.readAllBytes(new File(target, "two.bin").toPath()));
		// A file still being fetched carries the .download suffix, so none may remain once the
		// download is done.
		assertFalse(new File(target, "one.bin.download").exists());
		assertFalse(damaged());
	}

	@Test
	public void aCutFileResumesBeforeItsEnd() throws Exception {
		serveList(md5(one));
		// A cut transfer left 100000 bytes, the last of them spoilt.
		byte[] part = java.util.Arrays.copyOf(one, 100000);
		// Zeroing bytes 99000 to 99999 spoils the tail. A resume at 100000 - 2048 = 97952 fetches
		// those 1000 bytes again, so one.bin can match only if the loader backs off before the
		// cut.
		java.util.Arrays.fill(part, 99000, 100000, (byte) 0);
		Files.write(new File(target, "one.bin.download").toPath(), part);
		download();
		assertArrayEquals(one, Files.readAllBytes(new File(target, "one.bin").toPath()));
		// It went on 2048 bytes before the cut, not from the start.
		boolean resumed = false;
		for (String r : server.requests) {
			// FileServer records each request as the method, path and range start; a range from 0
			// would mean the partial file was thrown away.
			resumed |= r.startsWith("GET /data/one.bin bytes=" + (100000 - 2048) + "-");
			assertFalse(r, r.startsWith("GET /data/one.bin bytes=0-"));
		}
		assertTrue(server.requests.toString(), resumed);
	}

	/** The latest dialog other than {@code previous} once it shows. */
	private static android.app.AlertDialog nextDialog(android.app.Dialog previous) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			// Skips the dialog already handled and any progress dialog, waiting for the next
			// prompt the screen shows.
			if (d != previous && d instanceof android.app.AlertDialog && !(d instanceof android.app.ProgressDialog) && d.isShowing()) {
				return (android.app.AlertDialog) d;
			}
		}
		throw new AssertionError("no dialog");
	}

	/**
	 * The menu's delete screen (SDCardCheckActivity, DialogThread) lists the storage holding
	 * downloaded data; choosing it and confirming removes the listed files, nothing else.
	 */
	@Test
	public void deleteRemovesTheListedFiles() throws Exception {
		Files.write(new File(EngineCore.localFilePath, "list1.txt").toPath(), ("one.bin," + one.length + "," + md5(one)
				+ "\ntwo.bin," + two.length + "," + md5(two) + "\n").getBytes("UTF-8"));
		Files.write(new File(target, "one.bin").toPath(), one);
		// One complete file, one partial file and one file the list does not name; only the first
		// two may be deleted.
		Files.write(new File(target, "two.bin.download").toPath(), Arrays.copyOf(two, 5000));
		File other = new File(target, "save.dat");
		Files.write(other.toPath(), one);
		// The first storage the program looks at is this test's folder.
		String internal = jp.co.sellenix.androidlib.storage.ExternalStorage.candidatePaths[0];
		// The candidate paths are static, so the override is undone in finally to keep it from
		// reaching later tests.
		jp.co.sellenix.androidlib.storage.ExternalStorage.candidatePaths[0] = storage.getAbsolutePath();
		try {
			android.app.Activity screen = Robolectric.buildActivity(jp.co.sellenix.advsys.ui.SDCardCheckActivity.class,
					new android.content.Intent().putExtra("mode", 2)).setup().get();
			android.app.AlertDialog choice = nextDialog(null);
			android.widget.ListView list = (android.widget.ListView) choice.findViewById(jp.co.sellenix.androidlib.ViewIds.storageList);
			// Only the storage holding the listed files is offered.
			assertEquals(1, list.getCount());
			list.performItemClick(null, 0, 0);
			choice.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
			android.app.AlertDialog confirm = nextDialog(choice);
			confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
			// Back to the choice, which no longer lists the storage; going back ends the screen.
			choice = nextDialog(confirm);
			assertEquals(0, ((android.widget.ListView) choice.findViewById(jp.co.sellenix.androidlib.ViewIds.storageList)).getCount());
			choice.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
			for (long end = System.currentTimeMillis() + 10000; !screen.isFinishing() && System.currentTimeMillis() < end; Thread.sleep(20)) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue(screen.isFinishing());
		} finally {
			jp.co.sellenix.androidlib.storage.ExternalStorage.candidatePaths[0] = internal;
		}
		assertFalse(new File(target, "one.bin").exists());
		assertFalse(new File(target, "two.bin.download").exists());
		assertTrue(other.exists());
	}

	/** A game screen with the engine's menu; it plays nothing. */
	public static class Game extends AdvActivity {
		@Override
		protected BaseScene createSceneController() {
			return null;
		}
	}

	/**
	 * The menu's data check (AdvActivity, Md5CheckTask) reads the game's list, reports the data
	 * damaged and removes the file that fails its MD5.
	 */
	@Test
	public void dataCheckFromTheMenuFindsTheDamagedFile() throws Exception {
		// The list the first-run download keeps (list<versionCode>.txt), which dataFileName0 names.
		Files.write(new File(EngineCore.localFilePath, "list1.txt").toPath(), ("one.bin," + one.length + "," + md5(one)
				+ "\ntwo.bin," + two.length + "," + md5(two) + "\n").getBytes("UTF-8"));
		Files.write(new File(target, "one.bin").toPath(), one);
		// Same length as two but different bytes, so the size matches and only the MD5 fails.
		Files.write(new File(target, "two.bin").toPath(), bytes(3, two.length));
		AdvActivity.selectedIndex = 0;
		// Built without setup(), so no lifecycle step runs; the menu handler is called directly.
		Game game = Robolectric.buildActivity(Game.class).get();
		game.onOptionsItemSelected(new RoboMenuItem(MenuBuilder.MENUID_DATA_CHECK));
		android.app.AlertDialog ask = nextDialog(null);
		ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		android.app.AlertDialog result = nextDialog(ask);
		assertEquals(game.getString(AppResources.CHECK_NG_MESSAGE),
				((android.widget.TextView) result.findViewById(android.R.id.message)).getText().toString());
		assertTrue(new File(target, "one.bin").exists());
		assertFalse(new File(target, "two.bin").exists());
	}
}
