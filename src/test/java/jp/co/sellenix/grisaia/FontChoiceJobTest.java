package jp.co.sellenix.grisaia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SysSaveData;
import jp.co.sellenix.advsys.ui.Directory;
import jp.co.sellenix.advsys.ui.DirectoryEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The config's custom font: the file picked in Directory becomes the settings' font (choice 3). */
@RunWith(RobolectricTestRunner.class)
public class FontChoiceJobTest extends GameJob {
	@Test
	public void chosenFontFileLandsInSettings() throws Exception {
		host = GameHost.licensed();
		// a font this machine has, on the storage the chooser opens at
		File pick = new File(Environment.getExternalStorageDirectory(), "pick.ttf");
		try (Stream<Path> fonts = Files.walk(Paths.get("/usr/share/fonts"))) {
			Files.copy(fonts.filter(p -> p.toString().endsWith(".ttf")).findFirst().get(), pick.toPath());
		}
		host.toTitleLicensed();
		host.tapTitleItem(0, 2);
		assertTrue(host.settle(() -> host.running("CgConfig"), 8000));
		host.waitFrames(90);
		// the font row of the first page, then its fourth option: a font file of one's own
		host.tap(600, 240);
		host.waitFrames(30);
		host.tap(500, 290);
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		assertTrue(host.settle(() -> (started[0] = shadowOf(host.activity).getNextStartedActivityForResult()) != null, 5000));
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
}
