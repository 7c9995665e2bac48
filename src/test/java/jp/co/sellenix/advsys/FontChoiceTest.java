package jp.co.sellenix.advsys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SysSaveData;
import jp.co.sellenix.advsys.ui.Directory;
import jp.co.sellenix.advsys.ui.DirectoryEntry;
import jp.co.sellenix.androidlib.EngineCore;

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
}
