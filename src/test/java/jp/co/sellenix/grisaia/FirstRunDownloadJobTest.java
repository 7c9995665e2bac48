package jp.co.sellenix.grisaia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Random;

import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.io.FileLoader;
import jp.co.sellenix.androidlib.storage.ExternalStorage;
import localserver.FileServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

/** The first start behind the licence fetches the game's data from the server its strings name. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunDownloadJobTest extends GameJob {
	private File served;
	private final byte[] one = new byte[150000], two = new byte[70000];

	/** A first start: no list of the game's data yet, a device with room for it, and two files on the server. */
	private File firstStart() throws Exception {
		host = GameHost.licensed();
		File list = new File(EngineCore.localFilePath, "list" + EngineCore.versionCode + ".txt");
		list.delete();
		ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
		served = tmp.newFolder("served");
		new Random(1).nextBytes(one);
		new Random(2).nextBytes(two);
		new File(served, "data").mkdir();
		Files.write(new File(served, "data/one.bin").toPath(), one);
		Files.write(new File(served, "data/two.bin").toPath(), two);
		return list;
	}

	private static String md5(byte[] b) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
	}

	/** The server's list: its mirror, then name,size,md5 lines. */
	private void serveList(String entries) throws Exception {
		Files.write(new File(served, "list.php").toPath(),
				("http://localhost:" + FileServer.port() + "/data/\n" + entries).getBytes("UTF-8"));
	}

	/** Two files on the server's list, the second listed with an MD5 it does not have. */
	@Test
	public void aDamagedFileOfTheFirstDownloadIsReported() throws Exception {
		firstStart();
		serveList("one.bin," + one.length + "," + md5(one) + "\ntwo.bin," + two.length + "," + md5(one) + "\n");
		FileServer server = FileServer.start(served);
		try {
			host.acceptLicence();
			assertNotNull("the size to download is asked", host.answer("ゲームデータをダウンロードします", DialogInterface.BUTTON_POSITIVE, 30000));
			assertNotNull("then the data is reported damaged", host.answer("ゲームデータが破損しています", DialogInterface.BUTTON_POSITIVE, 30000));
		} finally {
			server.stop();
		}
		assertArrayEquals(one, Files.readAllBytes(new File(EngineCore.sdDataPath, "one.bin").toPath()));
		assertFalse(new File(EngineCore.sdDataPath, "two.bin").exists());
	}

	/** Both files come whole: the game reads them where they were saved, and the next launch finds them without the server. */
	@Test
	public void aCleanDownloadIsReadAndKeptForTheNextLaunch() throws Exception {
		File list = firstStart();
		serveList("one.bin," + one.length + "," + md5(one) + "\ntwo.bin," + two.length + "," + md5(two) + "\n");
		FileServer server = FileServer.start(served);
		try {
			host.acceptLicence();
			assertNotNull("the size to download is asked", host.answer("ゲームデータをダウンロードします", DialogInterface.BUTTON_POSITIVE, 30000));
			assertNotNull("then the download ends well", host.answer("ダウンロードが正常に終了しました", DialogInterface.BUTTON_POSITIVE, 30000));
		} finally {
			server.stop();
		}
		host.titleRow();
		assertTrue("then the title " + host.opened, host.opened("sys/title.pt2", 20000));
		assertArrayEquals(one, FileLoader.read("one.bin"));

		// a new launch with the list the download kept, the server gone
		byte[] kept = Files.readAllBytes(list.toPath());
		host.stop();
		host = GameHost.licensed();
		Files.write(list.toPath(), kept);
		host.toTitleLicensed();
		assertArrayEquals(two, FileLoader.read("two.bin"));
	}

	/** Two storages: the player picks the second, and the next launch without the server finds the data there. */
	@Test
	public void theChosenStorageIsKeptForTheNextLaunch() throws Exception {
		File list = firstStart();
		// The storages the program looks at: the device's own, then a card on a file system of its own.
		String[] storages = ExternalStorage.candidatePaths.clone();
		File card = tmp.newFolder("card");
		File data = new File(card, "Android/data/" + EngineCore.packageName);
		data.mkdirs();
		ShadowStatFs.registerStats(card, 1 << 21, 1 << 19, 1 << 19);
		ExternalStorage.candidatePaths[0] = Environment.getExternalStorageDirectory().getPath();
		ExternalStorage.candidatePaths[1] = card.getPath();
		try {
			serveList("one.bin," + one.length + "," + md5(one) + "\ntwo.bin," + two.length + "," + md5(two) + "\n");
			FileServer server = FileServer.start(served);
			try {
				host.acceptLicence();
				assertNotNull("Wi-Fi is advised", host.answer("大容量のデータをダウンロードします", DialogInterface.BUTTON_POSITIVE, 30000));
				assertTrue("then the storages are offered", host.settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null
						&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()).startsWith("ストレージを選択してください"), 30000));
				AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
				((ListView) shadowOf(choice).getView()).performItemClick(null, 1, 1);
				choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				assertNotNull("the card is confirmed", host.answer("外部メモリ(外部ストレージ)にデータを", DialogInterface.BUTTON_POSITIVE, 30000));
				assertNotNull("then the download ends well", host.answer("ダウンロードが正常に終了しました", DialogInterface.BUTTON_POSITIVE, 30000));
			} finally {
				server.stop();
			}
			assertArrayEquals(two, Files.readAllBytes(new File(data, "two.bin").toPath()));

			// a new launch with the list and the storage the download kept (GameHost.licensed saves its own), the server gone
			byte[] kept = Files.readAllBytes(list.toPath());
			String path = AdvActivity.loadDownloadPath();
			host.stop();
			host = GameHost.licensed();
			Files.write(list.toPath(), kept);
			AdvActivity.saveDownloadPath(path);
			host.toTitleLicensed();
			assertArrayEquals(two, FileLoader.read("two.bin"));
		} finally {
			System.arraycopy(storages, 0, ExternalStorage.candidatePaths, 0, storages.length);
		}
	}
}
