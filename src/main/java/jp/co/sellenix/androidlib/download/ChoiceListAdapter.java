/*
 * Draws ListItems as header, two-line or single-line radio rows and keeps one checked item.
 * Selection lives in each ListItem's checked field. The click listeners clear every item, check
 * one and call notifyDataSetChanged, and getView copies checked into the radio button on every
 * bind. getSelectedIndex reports the first checked position, or -1.
 */
package jp.co.sellenix.androidlib.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import java.util.ArrayList;

import jp.co.sellenix.androidlib.LayoutIds;
import jp.co.sellenix.androidlib.ViewIds;

/**
 * リストアイテムに応じたLayout制御を行う
 */
class ChoiceListAdapter extends BaseAdapter {
	private ArrayList items;
	private Context context;

	public ChoiceListAdapter(Context context, ArrayList items) {
		this.context = context;
		this.items = items;
	}

	public ListItem getListItem(int i) {
		// A negative index gives null, which is how a selectedIndex of -1 turns into no item.
		if (i < 0 || items.size() < i) {
			return null;
		}
		return ((ListItem) items.get(i));
	}

	public void clearSelection() {
		for (int i = 0; i < items.size(); i++) {
			getListItem(i).checked = false;
		}
	}

	/**
	 * Header rows (viewType 0) are disabled by isEnabled, so not every item is enabled.
	 */
	public boolean areAllItemsEnabled() {
		return false;
	}

	public int getSelectedIndex() {
		for (int i = 0; i < items.size(); i++) {
			if (getListItem(i).checked == true) {
				return i;
			}
		}
		return -1;
	}

	public ListItem getItemAt(int i) {
		return getListItem(i);
	}

	public void select(int i) {
		if (i < 0 || items.size() < i) {
			return;
		}
		getListItem(i).checked = true;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int i) {
		return items.get(i);
	}

	public long getItemId(int i) {
		return i;
	}

	/**
	 * Together with getViewTypeCount returning 3, this lets ListView pass getView only recycled
	 * views that were inflated for the same viewType.
	 */
	public int getItemViewType(int position) {
		return getListItem(position).viewType;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ListItem item;
		TextView t1;

		item = getListItem(position);

		// A layout is inflated only when no view is recycled; a recycled view already has the
		// layout for this type and is just rebound below.
		if (null == convertView) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			switch (item.viewType) {
				case 0:
					convertView = inflater.inflate(LayoutIds.headerRow, null);
					break;
				case 1:
					convertView = inflater.inflate(LayoutIds.twoLineRow, null);
					break;
				case 2:
					convertView = inflater.inflate(LayoutIds.singleLineRow, null);
					break;
			}
		}

		if (null != item) {
			// Listeners are created on every bind and tied to the current item, so a recycled row
			// never acts on the item it showed before.
			switch (item.viewType) {
				case 0:
					t1 = (TextView) convertView.findViewById(ViewIds.headerText);
					if (null != t1) {
						t1.setText(item.label);
					}
					break;
				case 1:
					((LinearLayout)convertView.findViewById(ViewIds.twoLineRow)).setOnClickListener(new TypeOneRowClickListener(this, item));
					TwoLineListItem t =(TwoLineListItem)convertView.findViewById(ViewIds.twoLineItem);
					TextView t21 = t.getText1();
					TextView t22 = t.getText2();
					if(t21 != null) {
						t21.setText(item.label);
					}
					if(t22 != null) {
						t22.setText(item.subLabel);
					}
					// ラジオボタン
					RadioButton rb2;
					rb2 = (RadioButton) convertView.findViewById(ViewIds.radioButton);
					// The radio only mirrors item.checked; it changes when the click listeners
					// update the item and the list redraws.
					rb2.setChecked(item.checked);
					rb2.setOnClickListener(new TypeOneRadioClickListener(this, item));
					break;
				case 2:
					((LinearLayout)convertView.findViewById(ViewIds.singleLineRow)).setOnClickListener(new TypeTwoRowClickListener(this, item));
					t1 = (TextView) convertView.findViewById(ViewIds.singleLineText);
					if (null != t1) {
						t1.setText(item.label);
					}
					// ラジオボタン
					RadioButton rb;
					rb = (RadioButton) convertView.findViewById(ViewIds.radioButton);
					rb.setChecked(item.checked);
					rb.setOnClickListener(new TypeTwoRadioClickListener(this, item));
					break;
			}
		}

		return convertView;
	}

	public int getViewTypeCount() {
		return 3;
	}

	public boolean isEnabled(int i) {
		if (getListItem(i).viewType != 0) {
			return true;
		}
		return false;
	}
}
