package jp.co.sellenix.grisaia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Random;

import jp.co.sellenix.androidlib.EngineCore;
import localserver.FileServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/** The first start behind the licence fetches the game's data from the server its strings name. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunDownloadJobTest extends GameJob {
	/** Waits for a dialog whose message holds text, then presses its positive button. */
	private boolean answer(String text) {
		return host.settle(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			if (d instanceof AlertDialog && d.isShowing() && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(text)) {
				((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				return true;
			}
			return false;
		}, 30000);
	}

	/** Two files on the server's list, the second listed with an MD5 it does not have. */
	@Test
	public void aDamagedFileOfTheFirstDownloadIsReported() throws Exception {
		host = GameHost.licensed();
		// A first start: no list of the game's data yet. The device has room for it.
		new File(EngineCore.localFilePath, "list" + EngineCore.versionCode + ".txt").delete();
		ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
		File served = tmp.newFolder("served");
		new File(served, "data").mkdir();
		byte[] one = new byte[150000], two = new byte[70000];
		new Random(1).nextBytes(one);
		new Random(2).nextBytes(two);
		Files.write(new File(served, "data/one.bin").toPath(), one);
		Files.write(new File(served, "data/two.bin").toPath(), two);
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(one)));
		Files.write(new File(served, "list.php").toPath(), ("http://localhost:" + FileServer.port() + "/data/\n"
				+ "one.bin," + one.length + "," + md5 + "\ntwo.bin," + two.length + "," + md5 + "\n").getBytes("UTF-8"));
		FileServer server = FileServer.start(served);
		try {
			Method accepted = jp.co.sellenix.androidlib.Activity.class.getDeclaredMethod("onLicenseAccepted");
			accepted.setAccessible(true);
			accepted.invoke(host.activity);
			assertTrue("the size to download is asked", answer("ゲームデータをダウンロードします"));
			assertTrue("then the data is reported damaged", answer("ゲームデータが破損しています"));
		} finally {
			server.stop();
		}
		assertArrayEquals(one, Files.readAllBytes(new File(EngineCore.sdDataPath, "one.bin").toPath()));
		assertFalse(new File(EngineCore.sdDataPath, "two.bin").exists());
	}
}
