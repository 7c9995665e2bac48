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
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Random;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.util.md5.CheckListener;
import jp.co.sellenix.androidlib.util.md5.CheckStatus;
import jp.co.sellenix.androidlib.util.md5.Md5CheckTask;
import localserver.FileServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * J40/J41: list file, ranged payload download from the list's mirror, resume of a cut file and the
 * MD5 check, against the local file server, with DownloadTask and Md5CheckTask set up the way
 * ListDownloader and StartDownloadAction set them up.
 */
@RunWith(RobolectricTestRunner.class)
public class DataDownloadTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private FileServer server;
	private Activity activity;
	private File served;
	private File listDir;
	private File target;
	private byte[] one;
	private byte[] two;

	@Before
	public void setUp() throws Exception {
		served = tmp.newFolder("served");
		listDir = tmp.newFolder("files");
		target = tmp.newFolder("storage", "Android", "data", "pkg");
		server = FileServer.start(served);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		EngineCore.context = activity;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		EngineCore.localFilePath = listDir.getAbsolutePath() + "/";
		EngineCore.sdDataPath = target.getAbsolutePath() + "/";
		one = bytes(1, 150000);
		two = bytes(2, 70000);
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
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
	}

	private void serveList(String md5One) throws Exception {
		String list = "http://localhost:" + FileServer.port() + "/data/\n"
				+ "one.bin," + one.length + "," + md5One + "\n"
				+ "two.bin," + two.length + "," + md5(two) + "\n";
		Files.write(new File(served, "list.php").toPath(), list.getBytes("UTF-8"));
	}

	private static void waitFor(DownloadTask task) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; !task.finished && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(task.finished);
	}

	/** The list phase (ListDownloader.startListDownload), then the payload phase (startDownload). */
	private DownloadFileList download() throws Exception {
		DownloadTask list = new DownloadTask(activity, false);
		list.showListProgress(null);
		list.setDownloadMode(0);
		list.setBaseDir(EngineCore.localFilePath);
		list.enableListMode(true);
		WeightedPicker servers = new WeightedPicker();
		servers.add("http://localhost:" + FileServer.port() + "/list.php");
		servers.setAllWeights(1);
		list.setQueue(servers);
		ArrayList names = new ArrayList();
		names.add("list7.txt");
		list.execute(new ArrayList[] { names });
		waitFor(list);
		assertTrue(list.allDownloaded);

		DownloadFileList listData = new DownloadFileList();
		listData.loadAndCheckAll(EngineCore.localFilePath, target.getAbsolutePath(), names);
		DownloadTask payload = new DownloadTask(activity, false);
		payload.setQueue(listData.toPicker());
		payload.configure(7, "list7.txt", 1, true, false);
		payload.setTotalBytes(listData.totalSize.longValue());
		payload.setBaseDir(target.getAbsolutePath());
		payload.setFileSizes(listData.getFileSizes());
		payload.execute(new ArrayList[] { listData.getFileNameList() });
		waitFor(payload);
		assertTrue(payload.allDownloaded);
		return listData;
	}

	/** The check StartDownloadAction runs after the download. */
	private CheckStatus check() throws Exception {
		DownloadFileList listData = new DownloadFileList();
		listData.loadAndCheck(EngineCore.localFilePath, target.getAbsolutePath(), "list7.txt");
		final CheckStatus[] result = new CheckStatus[1];
		Md5CheckTask md5 = new Md5CheckTask(activity, false, listData.getEntryNames());
		md5.setListener(new CheckListener() {
			@Override
			public void onCheckFinished(CheckStatus status) {
				result[0] = status;
			}
		});
		md5.execute(new Void[0]);
		for (long end = System.currentTimeMillis() + 20000; result[0] == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		return result[0];
	}

	@Test
	public void twoFilesLandAndPassTheCheck() throws Exception {
		serveList(md5(one));
		download();
		assertArrayEquals(one, Files.readAllBytes(new File(target, "one.bin").toPath()));
		assertArrayEquals(two, Files.readAllBytes(new File(target, "two.bin").toPath()));
		assertFalse(new File(target, "one.bin.download").exists());
		assertEquals(CheckStatus.OK, check());
	}

	@Test
	public void aCutFileResumesBeforeItsEnd() throws Exception {
		serveList(md5(one));
		// A cut transfer left 100000 bytes, the last of them spoilt.
		byte[] part = java.util.Arrays.copyOf(one, 100000);
		java.util.Arrays.fill(part, 99000, 100000, (byte) 0);
		Files.write(new File(target, "one.bin.download").toPath(), part);
		download();
		assertArrayEquals(one, Files.readAllBytes(new File(target, "one.bin").toPath()));
		// It went on 2048 bytes before the cut, not from the start.
		boolean resumed = false;
		for (String r : server.requests) {
			resumed |= r.startsWith("GET /data/one.bin bytes=" + (100000 - 2048) + "-");
			assertFalse(r, r.startsWith("GET /data/one.bin bytes=0-"));
		}
		assertTrue(server.requests.toString(), resumed);
	}

	@Test
	public void aWrongMd5IsReportedDamaged() throws Exception {
		serveList("00000000000000000000000000000000");
		download();
		assertEquals(CheckStatus.NG, check());
	}

	/** J21: FontLoader's download (openAfter) of a font zip leaves only its .ttf. */
	@Test
	public void fontZipDownloadYieldsItsTtf() throws Exception {
		new File(served, "apldata").mkdir();
		java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new FileOutputStream(new File(served, "apldata/ipag00302.zip")));
		zip.putNextEntry(new java.util.zip.ZipEntry("ipag00302/Readme.txt"));
		zip.write(one, 0, 100);
		zip.putNextEntry(new java.util.zip.ZipEntry("ipag00302/ipag.ttf"));
		zip.write(two);
		zip.close();
		File fonts = tmp.newFolder("fonts");
		ArrayList filter = new ArrayList();
		filter.add("ipag00302.zip");
		DownloadTask task = new DownloadTask(activity, true);
		task.setBaseDir(fonts.getAbsolutePath());
		WeightedPicker info = new WeightedPicker();
		info.add("http://localhost:" + FileServer.port() + "/apldata/");
		task.setQueue(info);
		task.setCancelable(true);
		task.setShowErrorToast(true);
		task.setDownloadMode(1);
		task.execute(filter);
		waitFor(task);
		android.app.AlertDialog confirm = null;
		for (long end = System.currentTimeMillis() + 10000; confirm == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			if (d instanceof android.app.AlertDialog && !(d instanceof android.app.ProgressDialog)) {
				confirm = (android.app.AlertDialog) d;
			}
		}
		confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(two, Files.readAllBytes(new File(fonts, "ipag.ttf").toPath()));
		assertFalse(new File(fonts, "Readme.txt").exists());
		assertEquals(new File(fonts, "ipag.ttf").getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("FILEPATH"));
	}
}
