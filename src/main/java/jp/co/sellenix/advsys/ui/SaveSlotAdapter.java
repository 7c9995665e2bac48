/*
 * Builds each save-list row in code without a layout resource, and recycles rows through a holder
 * kept in the view's tag. Every call to getView reads the slot again from SaveDataManager, so a
 * row always shows the slot's current data.
 */
package jp.co.sellenix.advsys.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.sellenix.advsys.backup.SaveDataManager;
import jp.co.sellenix.advsys.backup.SaveSlot;
import jp.co.sellenix.advsys.image.BitmapCache;
import jp.co.sellenix.advsys.image.ImageLoaderThread;
import jp.co.sellenix.androidlib.util.DateFormatter;

/**
 * One row per save slot of SaveDataManager: thumbnail, number and title, description, date. A
 * used slot's thumbnail comes from BitmapCache, or is queued on the activity's loader thread.
 */
class SaveSlotAdapter extends BaseAdapter {
	final LoadSaveActivity activity;

	SaveSlotAdapter(LoadSaveActivity activity) {
		this.activity = activity;
	}

	public int getCount() {
		return SaveDataManager.getSlotCount();
	}

	public Object getItem(int position) {
		return SaveDataManager.getSlot(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		// With no recycled row, this builds an icon beside a vertical stack of three texts and
		// stores the holder as the tag, so a recycled row skips this step.
		if (convertView == null) {
			holder = new ItemViewHolder();
			holder.layout = new LinearLayout(activity);
			holder.iconView = new ImageView(activity);
			holder.layout.addView(holder.iconView);
			final LinearLayout texts = new LinearLayout(activity);
			texts.setOrientation(LinearLayout.VERTICAL);
			holder.titleView = new TextView(activity);
			holder.subtitleView = new TextView(activity);
			holder.detailView = new TextView(activity);
			texts.addView(holder.titleView);
			texts.addView(holder.subtitleView);
			texts.addView(holder.detailView);
			holder.layout.addView(texts);
			holder.layout.setTag(holder);
			convertView = holder.layout;
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		final SaveSlot slot = SaveDataManager.getSlot(position);
		// Numbers are one-based and padded to two digits: position 0 shows "No.01 " and position
		// 11 shows "No.12 ".
		final String number = String.format("No.%02d ", position + 1);
		// A null slot and a slot that is not loaded both show as empty.
		if (slot != null && slot.loaded) {
			holder.titleView.setText(number + (slot.title == null ? "" : slot.title));
			holder.subtitleView.setText(slot.description == null ? "" : slot.description);
			holder.detailView.setText(DateFormatter.formatDateTimeSlash(slot.savedDate));
			// The cached bitmap is set even when it is null, which clears the thumbnail a recycled
			// row still shows before a load for this slot is queued.
			holder.iconView.setImageBitmap(BitmapCache.get(slot.slotNumber));
			if (BitmapCache.get(slot.slotNumber) == null) {
				ImageLoaderThread.enqueue(slot, holder.iconView);
			}
		} else {
			holder.titleView.setText(number + "No data");
			holder.subtitleView.setText("");
			holder.detailView.setText("");
			holder.iconView.setImageBitmap(null);
			ImageLoaderThread.removeView(holder.iconView);
		}
		return convertView;
	}
}
