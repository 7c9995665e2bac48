package jp.co.sellenix.grisaia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SysSaveData;
import jp.co.sellenix.advsys.ui.Directory;
import jp.co.sellenix.advsys.ui.DirectoryEntry;
import jp.co.sellenix.advsys.ui.FontLoader;
import localserver.FileServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The config's fonts: a file picked in Directory (choice 3), and a font downloaded by FontLoader. */
@RunWith(RobolectricTestRunner.class)
public class FontChoiceJobTest extends GameJob {
	/** From the title: CONFIG, the font row of its first page, the option at (x, y); the activity it starts. */
	private ShadowActivity.IntentForResult[] pickFontOption(int x, int y) throws Exception {
		host.toTitleLicensed();
		host.tapTitleItem(0, 2);
		assertTrue(host.settle(() -> host.running("CgConfig"), 8000));
		host.waitFrames(90);
		host.tap(600, 240);
		host.waitFrames(30);
		host.tap(x, y);
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		assertTrue(host.settle(() -> (started[0] = shadowOf(host.activity).getNextStartedActivityForResult()) != null, 5000));
		return started;
	}

	@Test
	public void chosenFontFileLandsInSettings() throws Exception {
		host = GameHost.licensed();
		// a font this machine has, on the storage the chooser opens at
		File pick = new File(Environment.getExternalStorageDirectory(), "pick.ttf");
		try (Stream<Path> fonts = Files.walk(Paths.get("/usr/share/fonts"))) {
			Files.copy(fonts.filter(p -> p.toString().endsWith(".ttf")).findFirst().get(), pick.toPath());
		}
		// the fourth option: a font file of one's own
		ShadowActivity.IntentForResult[] started = pickFontOption(500, 290);
		assertEquals(Directory.class.getName(), started[0].intent.getComponent().getClassName());

		ActivityController<Directory> dir = Robolectric.buildActivity(Directory.class, started[0].intent).setup();
		ListView list = dir.get().getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("pick.ttf".equals(((DirectoryEntry) list.getAdapter().getItem(i)).name)) {
				shadowOf(list).performItemClick(i);
			}
		}
		assertNotNull(host.answer("フォントを読み込んだファイルに設定しますか", DialogInterface.BUTTON_POSITIVE, 5000));
		assertTrue(dir.get().isFinishing());
		shadowOf(host.activity).receiveResult(started[0].intent, shadowOf(dir.get()).getResultCode(),
				shadowOf(dir.get()).getResultIntent());
		dir.pause().stop().destroy();

		SaveData footer = SysSaveData.getInstance().footer;
		assertEquals(pick.getPath(), footer.customFontPath);
		// validateFont keeps choice 3 only when the font cache took the file
		assertEquals(3, footer.fontChoice);
	}

	/**
	 * A font not yet on the device: its option opens FontLoader, whose button fetches the font's
	 * archive; only its .ttf lands in the fonts folder, and the choice is kept.
	 */
	@Test
	public void fontDownloadedByTheButtonLandsInTheFontsFolder() throws Exception {
		File served = new File(tmp.getRoot(), "served");
		new File(served, "apldata").mkdirs();
		byte[] ttf = { 0, 1, 0, 0, 7 };
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(served, "apldata/ipam00302.zip")));
		zip.putNextEntry(new ZipEntry("ipam00302/Readme.txt"));
		zip.write(new byte[100]);
		zip.putNextEntry(new ZipEntry("ipam00302/ipam.ttf"));
		zip.write(ttf);
		zip.close();
		// FontLoader's URL names port 80 of a host that the run's hosts file puts on this machine.
		FileServer server = FileServer.start(served, 80);
		try {
			host = GameHost.licensed();
			// the second option (IPA明朝), a font the device lacks
			ShadowActivity.IntentForResult[] started = pickFontOption(500, 200);
			assertEquals(272, started[0].requestCode);
			ActivityController<FontLoader> loader = Robolectric.buildActivity(FontLoader.class, started[0].intent).setup();
			loader.get().findViewById(jp.co.sellenix.gr1.R.id.button01).performClick();
			assertNotNull(host.answer("フォントファイルを使用しますか", DialogInterface.BUTTON_POSITIVE, 20000));
			assertTrue(loader.get().isFinishing());
			shadowOf(host.activity).receiveResult(started[0].intent, shadowOf(loader.get()).getResultCode(),
					shadowOf(loader.get()).getResultIntent());
			loader.pause().stop().destroy();
			assertEquals(2, SysSaveData.getInstance().footer.fontChoice);
		} finally {
			server.stop();
		}
		File fonts = new File(Environment.getExternalStorageDirectory(), "fonts");
		assertArrayEquals(ttf, Files.readAllBytes(new File(fonts, "ipam.ttf").toPath()));
		assertFalse(new File(fonts, "Readme.txt").exists());
		assertFalse(new File(fonts, "ipam00302.zip").exists());
	}
}
