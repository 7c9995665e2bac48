package jp.co.sellenix.grisaia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.sellenix.advsys.backup.SaveDataManager;
import jp.co.sellenix.advsys.backup.SaveSlot;
import jp.co.sellenix.advsys.ui.Directory;
import jp.co.sellenix.advsys.ui.DirectoryEntry;
import jp.co.sellenix.advsys.ui.LoadSaveActivity;
import jp.co.sellenix.androidlib.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Save-data backup from the title's options menu: export zips the saves (made through the slot
 * list screen opened by intent) into the chosen folder, import restores them, a stray file is
 * refused; the restored saves load through the slot list.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupJobTest extends GameJob {
	/** The slot list screen opened by intent: mode 1 saves the intent's data into a row, mode 2 loads a row. */
	private static LoadSaveActivity slotList(int mode, SaveSlot data, int... rows) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadSaveActivity.class)
				.putExtra("mode", mode).putExtra("save_data", data);
		LoadSaveActivity screen = Robolectric.buildActivity(LoadSaveActivity.class, intent).setup().get();
		for (int row : rows) {
			shadowOf((ListView) screen.findViewById(ViewIds.slotList)).performItemClick(row);
		}
		return screen;
	}

	private static void save(int row, String title) {
		SaveSlot data = new SaveSlot(-1);
		data.title = title;
		data.thumbnail = new byte[] { 1, 2, 3 };
		assertEquals(Activity.RESULT_OK, shadowOf(slotList(1, data, row)).getResultCode());
	}

	/** The options menu's item under その他, as the title offers it. */
	private void choose(int item) {
		RoboMenu menu = new RoboMenu(host.activity);
		host.activity.onPrepareOptionsMenu(menu);
		host.activity.onOptionsItemSelected(menu.findItem(12).getSubMenu().findItem(item));
	}

	/** The directory screen the backup task opened, as the platform starts it. */
	private ActivityController<Directory> chooser() {
		Intent[] started = new Intent[1];
		assertTrue(host.settle(() -> (started[0] = shadowOf(host.activity).getNextStartedActivity()) != null, 5000));
		return Robolectric.buildActivity(Directory.class, started[0]).setup();
	}

	private void importFrom(File file) {
		choose(10);
		assertNotNull(host.answer("インポートしますか", DialogInterface.BUTTON_POSITIVE, 5000));
		ActivityController<Directory> dir = chooser();
		ListView list = dir.get().getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (file.getName().equals(((DirectoryEntry) list.getAdapter().getItem(i)).name)) {
				shadowOf(list).performItemClick(i);
			}
		}
		assertTrue(dir.get().isFinishing());
		dir.pause().stop().destroy();
		assertNotNull(host.answer("上書きしてよろしいですか", DialogInterface.BUTTON_POSITIVE, 5000));
	}

	@Test
	public void exportedSavesComeBackOnImportAndAStrayFileIsRefused() throws Exception {
		host = GameHost.licensed();
		host.toTitleLicensed();
		File sd = Environment.getExternalStorageDirectory();
		ShadowStatFs.registerStats(sd, 100000, 100000, 100000);
		ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100000, 100000, 100000);
		save(0, "first");
		save(1, "second");

		choose(11);
		assertNotNull(host.answer("エクスポートしますか", DialogInterface.BUTTON_POSITIVE, 5000));
		ActivityController<Directory> dir = chooser();
		// turning the device remakes the chooser, and the export still waits for its OK
		dir.recreate();
		ListAdapter rows = dir.get().getListView().getAdapter();
		// the OK button under the list takes the folder shown
		rows.getView(rows.getCount() - 1, null, dir.get().getListView()).performClick();
		dir.pause().stop().destroy();
		assertNotNull(host.answer("エクスポートしました", DialogInterface.BUTTON_POSITIVE, 10000));
		File[] backups = sd.listFiles((d, name) -> name.endsWith(".bak"));
		assertEquals(1, backups.length);

		SaveDataManager.deleteAllSaveFiles();
		SaveDataManager.loadAllSlots();
		assertFalse(SaveDataManager.getSlot(0).loaded);
		importFrom(backups[0]);
		assertNotNull(host.answer("インポートしました", DialogInterface.BUTTON_POSITIVE, 10000));
		assertEquals("first", SaveDataManager.getSlot(0).title);
		assertEquals("second", SaveDataManager.getSlot(1).title);

		File stray = new File(sd, "stray.bak");
		FileOutputStream out = new FileOutputStream(stray);
		out.write("not a backup".getBytes("UTF-8"));
		out.close();
		importFrom(stray);
		assertNotNull(host.answer("インポートに失敗しました", DialogInterface.BUTTON_POSITIVE, 10000));
		assertEquals("first", SaveDataManager.getSlot(0).title);

		// the slot list in load mode: an empty row stays, a restored one loads as the data to resume
		assertFalse(slotList(2, null, 2).isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(slotList(2, null, 1)).getResultCode());
		assertEquals("second", SaveDataManager.getSuspendData().title);
	}
}
