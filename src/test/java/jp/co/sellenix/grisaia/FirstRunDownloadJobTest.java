package jp.co.sellenix.grisaia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.File;
import java.nio.file.Files;

import jp.co.sellenix.advsys.ui.MenuBuilder;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.io.FileLoader;
import localserver.FileServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The first start behind the licence fetches the game's data from the server its strings name. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunDownloadJobTest extends FirstRunDownload {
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

		// a new launch after an abnormal exit, with the list the download kept and the server gone:
		// the start's data check finds the files whole
		byte[] kept = Files.readAllBytes(list.toPath());
		host.stop();
		host = GameHost.licensed();
		Files.write(list.toPath(), kept);
		Files.write(new File(EngineCore.localFilePath, "abend.dat").toPath(), new byte[1]);
		host.files.ogg("bgm/bgm32.ogg");
		host.acceptLicence();
		assertNotNull(host.answer("メニューキーでオプションを開けます", DialogInterface.BUTTON_POSITIVE, 10000));
		assertNotNull("the check after an abnormal exit ends", host.answer("データは正常です", DialogInterface.BUTTON_POSITIVE, 30000));
		host.titleRow();
		assertTrue("then the title " + host.opened, host.opened("sys/title.pt2", 20000));
		assertArrayEquals(two, FileLoader.read("two.bin"));

		// the menu's data check finds a damaged file and fetches it again; after that re-download it
		// still checks the list's files
		server = FileServer.start(served);
		try {
			assertNotNull("the check finds the damage", dataCheck("two.bin"));
			assertNotNull("then the file is fetched again", host.answer("更新データをダウンロードします", DialogInterface.BUTTON_POSITIVE, 30000));
			assertNotNull(host.answer("ダウンロードが正常に終了しました", DialogInterface.BUTTON_POSITIVE, 30000));
			assertArrayEquals(two, Files.readAllBytes(new File(EngineCore.sdDataPath, "two.bin").toPath()));
			assertNotNull("a second damaged file is found", dataCheck("one.bin"));
		} finally {
			server.stop();
		}
	}

	/** Flips a byte of the file, then runs the menu's data check and answers its report of damaged data. */
	private AlertDialog dataCheck(String name) throws Exception {
		File file = new File(EngineCore.sdDataPath, name);
		byte[] b = Files.readAllBytes(file.toPath());
		b[0] ^= 1;
		Files.write(file.toPath(), b);
		host.activity.onOptionsItemSelected(new RoboMenuItem(MenuBuilder.MENUID_DATA_CHECK));
		assertNotNull(host.answer("ゲームデータが壊れていないかチェックしますか", DialogInterface.BUTTON_POSITIVE, 5000));
		return host.answer("データが壊れています", DialogInterface.BUTTON_POSITIVE, 30000);
	}
}
