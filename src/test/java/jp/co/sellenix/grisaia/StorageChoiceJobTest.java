package jp.co.sellenix.grisaia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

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

/** The first start behind the licence with two storages: the download goes where the player picks. */
@RunWith(RobolectricTestRunner.class)
public class StorageChoiceJobTest extends FirstRunDownload {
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
