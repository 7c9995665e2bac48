/*
 * Turns AdvConfig's Vector of ConfigEntry rows into list views, inflating one layout per row kind
 * and filling it from the entry's label, value and selected fields. The Vector is the same object
 * AdvConfig edits, so changes show after notifyDataSetChanged. Kind 0 headers cannot be clicked;
 * check boxes write back through CheckChangeListener, while seek bars are drawn disabled and only
 * show the stored number.
 */
package jp.co.sellenix.advsys.advconfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import java.util.Vector;

import jp.co.sellenix.androidlib.LayoutIds;
import jp.co.sellenix.androidlib.ViewIds;

class ConfigAdapter extends BaseAdapter {
    final AdvConfig config;
    private Vector entries;

    public ConfigAdapter(AdvConfig config, Vector entries) {
        this.config = config;
        this.entries = entries;
    }

    /**
     * Returning false makes ListView consult isEnabled for each row.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The row kind is the view type, and getViewTypeCount() returns 5, so a recycled convertView
     * has the layout of the same kind; that is why inflation happens only when convertView is
     * null.
     */
    @Override
    public int getItemViewType(int position) {
        return ((ConfigEntry) entries.get(position)).kind;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ConfigEntry item = (ConfigEntry) entries.get(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) config.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            switch (item.kind) {
            case 0:
                v = inflater.inflate(LayoutIds.labelRow, null);
                break;

            case 1:
                v = inflater.inflate(LayoutIds.itemRow, null);
                break;

            case 2:
                v = inflater.inflate(LayoutIds.checkboxRow, null);
                break;

            case 3:
                v = inflater.inflate(LayoutIds.optionsRow, null);
                break;

            case 4:
                v = inflater.inflate(LayoutIds.progressRow, null);
                break;
            }
        }
        if (item != null) {
            switch (item.kind) {
            case 0:
                TextView label = (TextView) v.findViewById(ViewIds.labelText);
                if (label != null) {
                    label.setText(item.label);
                }
                break;

            case 1:
            case 2:
            case 3: {
                TwoLineListItem listitem = (TwoLineListItem) v.findViewById(ViewIds.twoLineItem);
                TextView textview = listitem.getText1();
                TextView subview = listitem.getText2();
                if (textview != null) {
                    textview.setText(item.label);
                }
                if (subview != null) {
                    subview.setText(item.value);
                }

                if (item.kind == 2) {
                    CheckBox cb = (CheckBox) v.findViewById(ViewIds.checkBox);
                    // The listener is replaced before setChecked so the change fires into this
                    // row's entry rather than the entry a recycled view belonged to; it writes
                    // back the same number it was given.
                    cb.setOnCheckedChangeListener(new CheckChangeListener(this, subview, item));
                    cb.setChecked(item.selected != 0);
                    if (cb.isChecked()) {
                        subview.setText("on");
                    } else {
                        subview.setText("off");
                    }
                }
                break;
            }
            case 4: {
                TwoLineListItem listitem = (TwoLineListItem) v.findViewById(ViewIds.twoLineItem);
                TextView tv = listitem.getText1();
                if (tv != null) {
                    tv.setText(item.label);
                }
                SeekBar sb = (SeekBar) v.findViewById(ViewIds.progressBar);
                // The bar is display only; its maximum comes from the list position, 255 for the
                // volume rows 6 to 9, so the default 50 is drawn about a fifth full.
                sb.setEnabled(false);
                sb.setMax(AdvConfig.getAlphaForIndex(position));
                sb.setProgress(item.selected);
                sb.setOnSeekBarChangeListener(new SeekChangeListener(this));
                break;
            }
            }
        }
        return v;
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    /**
     * Kind 0 headers are not clickable, so onListItemClick never receives them.
     */
    @Override
    public boolean isEnabled(int position) {
        return (((ConfigEntry) entries.get(position)).kind != 0);
    }
}
