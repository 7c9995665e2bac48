package jp.co.sellenix.advsys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.sellenix.advsys.backup.BackupCopyTask;
import jp.co.sellenix.advsys.backup.SaveDataManager;
import jp.co.sellenix.advsys.backup.SaveSlot;
import jp.co.sellenix.advsys.ui.AdvAction;
import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.advsys.ui.Directory;
import jp.co.sellenix.advsys.ui.LoadSaveActivity;
import jp.co.sellenix.androidlib.DeviceInfo;
import jp.co.sellenix.androidlib.EngineCore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The activity's menus, its Back and title dialogs, save-data backup, and the slot list screen. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTest {
	static final byte[] STORY = new ScriptAssembler()
			.page(1, 100, "", "first")
			.page(2, 101, "", "second").build();

	@After
	public void tearDown() {
		StoryHost.shutdown();
	}

	private static String items(Menu menu) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < menu.size(); i++) {
			s.append(menu.getItem(i).getItemId()).append(menu.getItem(i).isEnabled() ? "" : "-").append(' ');
			if (menu.getItem(i).hasSubMenu()) {
				s.append("[ ").append(items(menu.getItem(i).getSubMenu())).append("] ");
			}
		}
		return s.toString().trim();
	}

	private static String menuIn(StoryHost host, AdvAction state) {
		AdvActivity.setState(state);
		RoboMenu menu = new RoboMenu(host);
		host.onPrepareOptionsMenu(menu);
		return items(menu);
	}

	/** J17: the options menu offers each state's items, save and backlog only once there is something. */
	@Test
	public void menuOffersEachStatesItems() throws Exception {
		StoryHost host = StoryHost.start(STORY);
		assertTrue(StoryHost.settle(() -> "first".equals(StoryHost.window.text), 30000));
		// in the story: save, load, backlog (once a page has gone by), config, help, return to title
		assertEquals("0 1 3- 2 4 6", menuIn(host, AdvAction.InADV));
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(StoryHost.settle(() -> "second".equals(StoryHost.window.text), 30000));
		assertEquals("0 1 3 2 4 6", menuIn(host, AdvAction.InADV));
		// title: load, config, help, data check, other [export, import, delete data], quit
		assertEquals("1 2 4 8 12 [ 11 10 20] 7", menuIn(host, AdvAction.InTitle));
		assertEquals("4 7", menuIn(host, AdvAction.InLogo));
	}

	/** J18: Back in a story asks to quit and suspends; return to title asks and ends the story. */
	@Test
	public void backAsksToQuitAndMenuAsksToReturnToTitle() throws Exception {
		StoryHost host = StoryHost.start(STORY);
		assertTrue(StoryHost.settle(() -> "first".equals(StoryHost.window.text), 30000));
		host.onOptionsItemSelected(new RoboMenuItem(6));
		assertNotNull(StoryHost.answer("タイトル画面へ戻りますか", DialogInterface.BUTTON_NEGATIVE, 5000));
		assertEquals(AdvAction.InADV, AdvActivity.getState());

		host.key(KeyEvent.KEYCODE_BACK);
		assertNotNull(StoryHost.answer("ゲームを中断してアプリを終了しますか", DialogInterface.BUTTON_POSITIVE, 5000));
		assertTrue(host.isFinishing());
		assertTrue(new File(EngineCore.localFilePath, "savedata_suspend.dat").length() > 0);

		host.onOptionsItemSelected(new RoboMenuItem(6));
		assertNotNull(StoryHost.answer("タイトル画面へ戻りますか", DialogInterface.BUTTON_POSITIVE, 5000));
		assertTrue(StoryHost.settle(() -> AdvActivity.getState() == AdvAction.InTitle, 5000));
		assertFalse(new File(EngineCore.localFilePath, "savedata_suspend.dat").exists());
	}

	/** The directory screen Directory.show opened, as the platform would start it. */
	private static ActivityController<Directory> chooser(StoryHost host) {
		Intent[] started = new Intent[1];
		assertTrue(StoryHost.settle(() -> (started[0] = shadowOf(host).getNextStartedActivity()) != null, 5000));
		return Robolectric.buildActivity(Directory.class, started[0]).setup();
	}

	private static void importFrom(StoryHost host, File file) {
		// an import still winding down refuses the next request
		assertTrue(StoryHost.settle(() -> !BackupCopyTask.getInstance(), 5000));
		host.onOptionsItemSelected(new RoboMenuItem(10));
		assertNotNull(StoryHost.answer("インポートしますか", DialogInterface.BUTTON_POSITIVE, 5000));
		ActivityController<Directory> dir = chooser(host);
		ListView list = dir.get().getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (file.getName().equals(((jp.co.sellenix.advsys.ui.DirectoryEntry) list.getAdapter().getItem(i)).name)) {
				shadowOf(list).performItemClick(i);
			}
		}
		assertTrue(dir.get().isFinishing());
		dir.pause().stop().destroy();
		assertNotNull(StoryHost.answer("上書きしてよろしいですか", DialogInterface.BUTTON_POSITIVE, 5000));
	}

	/** J16: export zips the slots into the chosen folder; import restores them; a stray file is refused. */
	@Test
	public void backupExportThenImportRestoresSlots() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StoryHost host = StoryHost.start(STORY);
		assertTrue(StoryHost.settle(() -> "first".equals(StoryHost.window.text), 30000));
		String sd = DeviceInfo.getExternalStoragePath();
		new File(sd).mkdirs();
		ShadowStatFs.registerStats(sd, 100000, 100000, 100000);
		ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100000, 100000, 100000);
		SaveSlot slot = new SaveSlot(0);
		slot.title = "chapter";
		slot.description = "kept";
		slot.thumbnail = new byte[] { 1, 2, 3 };
		assertTrue(SaveDataManager.saveSlot(0, slot));
		AdvActivity.setState(AdvAction.InTitle);

		host.onOptionsItemSelected(new RoboMenuItem(11));
		assertNotNull(StoryHost.answer("エクスポートしますか", DialogInterface.BUTTON_POSITIVE, 5000));
		ActivityController<Directory> dir = chooser(host);
		ListAdapter rows = dir.get().getListView().getAdapter();
		// the OK button under the list takes the folder shown
		rows.getView(rows.getCount() - 1, null, dir.get().getListView()).performClick();
		dir.pause().stop().destroy();
		assertNotNull(StoryHost.answer("エクスポートしました", DialogInterface.BUTTON_POSITIVE, 10000));
		File[] backups = new File(sd).listFiles((d, name) -> name.endsWith(".bak"));
		assertEquals(1, backups.length);

		SaveDataManager.deleteAllSaveFiles();
		SaveDataManager.loadAllSlots();
		assertFalse(SaveDataManager.getSlot(0).loaded);
		importFrom(host, backups[0]);
		assertNotNull(StoryHost.answer("インポートしました", DialogInterface.BUTTON_POSITIVE, 10000));
		assertTrue(SaveDataManager.getSlot(0).loaded);
		assertEquals("chapter", SaveDataManager.getSlot(0).title);

		File stray = new File(sd, "stray.bak");
		FileOutputStream out = new FileOutputStream(stray);
		out.write("not a backup".getBytes("UTF-8"));
		out.close();
		importFrom(host, stray);
		assertNotNull(StoryHost.answer("インポートに失敗しました", DialogInterface.BUTTON_POSITIVE, 10000));
		assertTrue(SaveDataManager.getSlot(0).loaded);
	}

	/** J70: the slot list screen opened by intent saves the given data into a row, then loads it. */
	@Test
	public void loadSaveActivitySavesAndLoadsSlotsByIntent() throws Exception {
		EngineCore.localFilePath = RuntimeEnvironment.getApplication().getFilesDir().getCanonicalPath() + "/";
		SaveDataManager.loadAllSlots();
		SaveSlot data = new SaveSlot(-1);
		data.title = "saved here";
		data.thumbnail = new byte[] { 9, 8, 7 };
		Intent save = new Intent(RuntimeEnvironment.getApplication(), LoadSaveActivity.class)
				.putExtra("mode", 1).putExtra("save_data", data);
		ActivityController<LoadSaveActivity> screen = Robolectric.buildActivity(LoadSaveActivity.class, save).setup();
		ListView list = (ListView) screen.get().findViewById(jp.co.sellenix.androidlib.ViewIds.slotList);
		shadowOf(list).performItemClick(2);
		assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
		assertTrue(new File(EngineCore.localFilePath, "savedata0002.dat").exists());
		assertEquals("saved here", SaveDataManager.getSlot(2).title);

		Intent load = new Intent(RuntimeEnvironment.getApplication(), LoadSaveActivity.class).putExtra("mode", 2);
		screen = Robolectric.buildActivity(LoadSaveActivity.class, load).setup();
		list = (ListView) screen.get().findViewById(jp.co.sellenix.androidlib.ViewIds.slotList);
		shadowOf(list).performItemClick(1);
		assertFalse("an empty slot does not load", screen.get().isFinishing());
		shadowOf(list).performItemClick(2);
		assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
		assertEquals(9, SaveDataManager.getSuspendData().thumbnail[0]);
	}
}
