package jp.co.sellenix.advsys.advconfig;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TwoLineListItem;

import java.util.ArrayList;

import jp.co.sellenix.androidlib.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The list config activity opened by intent shows its rows with the values it was given. */
@RunWith(RobolectricTestRunner.class)
public class AdvConfigTest {
	private static ConfigItem item(String key, int value) {
		ConfigItem ci = new ConfigItem();
		ci.key = key;
		ci.value = value;
		return ci;
	}

	@Test
	public void rowsShowTheGivenValuesAndAreReturned() {
		ArrayList<ConfigItem> items = new ArrayList<ConfigItem>();
		items.add(item("文字送り速度", 2));
		items.add(item("BGM", 200));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvConfig.class);
		intent.putExtra("CONFIG_LABLE", items);
		ActivityController<AdvConfig> controller = Robolectric.buildActivity(AdvConfig.class, intent).setup();
		AdvConfig activity = controller.get();

		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		assertEquals(10, adapter.getCount());
		TwoLineListItem speed = (TwoLineListItem) adapter.getView(1, null, list).findViewById(ViewIds.twoLineItem);
		assertEquals("文字送り速度", speed.getText1().getText().toString());
		assertEquals("速い", speed.getText2().getText().toString());
		SeekBar bgmBar = (SeekBar) adapter.getView(7, null, list).findViewById(ViewIds.progressBar);
		assertEquals(200, bgmBar.getProgress());

		activity.finish();
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		ArrayList<?> back = (ArrayList<?>) result.getSerializableExtra("AdvConfigItem");
		// the rows other than the two headings
		assertEquals(8, back.size());
		ConfigItem bgm = (ConfigItem) back.get(5);
		assertEquals("BGM", bgm.key);
		assertEquals(200, bgm.value);
	}
}
