/*
 * Feeds AdvConfig three ConfigItems through its intent and reads the adapter's rows back. It then
 * changes two option rows through their dialogs and checks the result intent that finish() leaves.
 * Idling the main looper around clicks lets queued list and dialog work finish first.
 */
package jp.co.sellenix.advsys.advconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import java.util.ArrayList;

import jp.co.sellenix.androidlib.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The list config activity opened by intent shows its rows with the values it was given; a tapped
 * option row's dialog choice lands in the row and in the result.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvConfigTest {
	private static ConfigItem item(String key, int value) {
		ConfigItem ci = new ConfigItem();
		ci.key = key;
		ci.value = value;
		return ci;
	}

	/**
	 * Clicks a row, then an item of the newest alert dialog, so the row click must be what opened
	 * that dialog; the looper is idled before and after so queued UI work has run.
	 */
	private static void pick(ListView list, int row, int choice) {
		ShadowLooper.idleMainLooper();
		shadowOf(list).performItemClick(row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void rowsShowTheGivenValuesAndReturnTheChosenOnes() {
		ArrayList<ConfigItem> items = new ArrayList<ConfigItem>();
		items.add(item("文字送り速度", 2));
		items.add(item("フォント", 1));
		items.add(item("BGM", 200));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvConfig.class);
		intent.putExtra("CONFIG_LABLE", items);
		// setup() takes the activity through create, start and resume, so the list exists before
		// it is read.
		ActivityController<AdvConfig> controller = Robolectric.buildActivity(AdvConfig.class, intent).setup();
		AdvConfig activity = controller.get();

		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		// Ten rows come from three items: the adapter adds rows of its own, and the result later
		// holds eight of them.
		assertEquals(10, adapter.getCount());
		// Value 2 shows as the label 速い, and row 0 is a heading.
		TwoLineListItem speed = (TwoLineListItem) adapter.getView(1, null, list).findViewById(ViewIds.twoLineItem);
		assertEquals("文字送り速度", speed.getText1().getText().toString());
		assertEquals("速い", speed.getText2().getText().toString());
		SeekBar bgmBar = (SeekBar) adapter.getView(7, null, list).findViewById(ViewIds.progressBar);
		assertEquals(200, bgmBar.getProgress());

		pick(list, 1, 0);
		// A fresh getView is read after the pick, not the view taken before it.
		speed = (TwoLineListItem) adapter.getView(1, null, list).findViewById(ViewIds.twoLineItem);
		assertEquals("遅い", speed.getText2().getText().toString());
		pick(list, 4, 0);
		// the volume row as the list lays it out: its name above the bar
		list.setSelection(7);
		ShadowLooper.idleMainLooper();
		// Child indexes count from the first visible row, hence 7 minus getFirstVisiblePosition.
		TextView bgmLabel = ((TwoLineListItem) list.getChildAt(7 - list.getFirstVisiblePosition())
				.findViewById(ViewIds.twoLineItem)).getText1();
		assertTrue(bgmLabel.getWidth() > 0);
		assertEquals("BGM", bgmLabel.getText().toString());

		activity.finish();
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		ArrayList<?> back = (ArrayList<?>) result.getSerializableExtra("AdvConfigItem");
		// the rows other than the two headings
		assertEquals(8, back.size());
		// Speed at row 1 is index 0 and font at row 4 is index 3, so one heading comes before
		// both; BGM at row 7 is index 5, so the second heading lies between rows 4 and 7.
		ConfigItem chosenSpeed = (ConfigItem) back.get(0);
		assertEquals("文字送り速度", chosenSpeed.key);
		assertEquals("遅い", chosenSpeed.label);
		// Choice 0 is stored as value 0, replacing the 2 passed in.
		assertEquals(0, chosenSpeed.value);
		ConfigItem chosenFont = (ConfigItem) back.get(3);
		assertEquals("フォント", chosenFont.key);
		assertEquals("システム標準", chosenFont.label);
		assertEquals(0, chosenFont.value);
		ConfigItem bgm = (ConfigItem) back.get(5);
		assertEquals("BGM", bgm.key);
		assertEquals(200, bgm.value);
	}
}
