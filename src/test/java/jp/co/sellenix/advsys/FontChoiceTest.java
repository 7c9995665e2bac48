package jp.co.sellenix.advsys;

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
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SysSaveData;
import jp.co.sellenix.advsys.ui.Directory;
import jp.co.sellenix.advsys.ui.DirectoryEntry;
import jp.co.sellenix.advsys.ui.FontLoader;
import jp.co.sellenix.androidlib.EngineCore;
import localserver.FileServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** The config's custom-font choice: the file chooser's pick lands in the settings and is applied. */
@RunWith(RobolectricTestRunner.class)
public class FontChoiceTest {
	static final byte[] STORY = new ScriptAssembler().page(1, 100, "", "first").build();

	@After
	public void tearDown() {
		StoryHost.shutdown();
	}

	/** J21: message 89 opens Directory at the last font's folder; the tapped .ttf becomes font choice 3. */
	@Test
	public void chosenFontFileLandsInSettings() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "myfonts");
		folder.mkdirs();
		File pick = new File(folder, "pick.ttf");
		FileOutputStream out = new FileOutputStream(pick);
		out.write(new byte[] { 0, 1, 0, 0 });
		out.close();
		StoryHost host = StoryHost.start(STORY);
		assertTrue(StoryHost.settle(() -> "first".equals(StoryHost.window.text), 30000));

		// What the config's font menu does for option 3: keep the old settings, then post 89.
		SaveData footer = SysSaveData.getInstance().footer;
		footer.fontChoice = 0;
		footer.customFontPath = folder.getPath() + "/old.ttf";
		footer.saveToBuffer();
		EngineCore.postEmptyMessage(89);
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		assertTrue(StoryHost.settle(() -> (started[0] = shadowOf(host).getNextStartedActivityForResult()) != null, 5000));
		assertEquals(273, started[0].requestCode);
		assertEquals(Directory.class.getName(), started[0].intent.getComponent().getClassName());
		assertEquals(folder.getPath(), started[0].intent.getStringExtra("PATH"));

		ActivityController<Directory> dir = Robolectric.buildActivity(Directory.class, started[0].intent).setup();
		ListView list = dir.get().getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("pick.ttf".equals(((DirectoryEntry) list.getAdapter().getItem(i)).name)) {
				shadowOf(list).performItemClick(i);
			}
		}
		assertNotNull(StoryHost.answer("フォントを読み込んだファイルに設定しますか", DialogInterface.BUTTON_POSITIVE, 5000));
		assertTrue(dir.get().isFinishing());
		shadowOf(host).receiveResult(started[0].intent, shadowOf(dir.get()).getResultCode(),
				shadowOf(dir.get()).getResultIntent());
		dir.pause().stop().destroy();

		assertEquals(pick.getPath(), footer.customFontPath);
		// validateFont keeps choice 3 only when the font cache took the file
		assertEquals(3, footer.fontChoice);
	}

	/**
	 * For a font not yet on the device the config posts 88, which opens FontLoader; its button
	 * fetches the font's archive and only its .ttf lands in the fonts folder, the choice kept.
	 */
	@Test
	public void fontDownloadedByTheButtonLandsInTheFontsFolder() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File served = new File(RuntimeEnvironment.getApplication().getFilesDir(), "served");
		new File(served, "apldata").mkdirs();
		byte[] ttf = { 0, 1, 0, 0, 7 };
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(served, "apldata/ipag00302.zip")));
		zip.putNextEntry(new ZipEntry("ipag00302/Readme.txt"));
		zip.write(new byte[100]);
		zip.putNextEntry(new ZipEntry("ipag00302/ipag.ttf"));
		zip.write(ttf);
		zip.close();
		// FontLoader's URL names port 80 of a host that the run's hosts file puts on this machine.
		FileServer server = FileServer.start(served, 80);
		try {
			StoryHost host = StoryHost.start(STORY);
			assertTrue(StoryHost.settle(() -> "first".equals(StoryHost.window.text), 30000));
			SaveData footer = SysSaveData.getInstance().footer;
			footer.saveToBuffer();
			footer.fontChoice = 1;
			EngineCore.postEmptyMessage(88);
			ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
			assertTrue(StoryHost.settle(() -> (started[0] = shadowOf(host).getNextStartedActivityForResult()) != null, 5000));
			assertEquals(272, started[0].requestCode);
			ActivityController<FontLoader> loader = Robolectric.buildActivity(FontLoader.class, started[0].intent).setup();
			loader.get().findViewById(jp.co.sellenix.gr1.R.id.button01).performClick();
			assertNotNull(StoryHost.answer("フォントファイルを使用しますか", DialogInterface.BUTTON_POSITIVE, 20000));
			assertTrue(loader.get().isFinishing());
			shadowOf(host).receiveResult(started[0].intent, shadowOf(loader.get()).getResultCode(),
					shadowOf(loader.get()).getResultIntent());
			loader.pause().stop().destroy();
			assertEquals(1, footer.fontChoice);
		} finally {
			server.stop();
		}
		File fonts = new File(Environment.getExternalStorageDirectory(), "fonts");
		assertArrayEquals(ttf, Files.readAllBytes(new File(fonts, "ipag.ttf").toPath()));
		assertFalse(new File(fonts, "Readme.txt").exists());
		assertFalse(new File(fonts, "ipag00302.zip").exists());
	}
}
