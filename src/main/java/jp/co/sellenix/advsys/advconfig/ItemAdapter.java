/*
 * Turns ConfigListView's ViewEntry rows into list views, like ConfigAdapter but with fixed colours
 * for the overlay: headers white on black, titles black and values blue. It inflates one layout
 * per kind through the owner's activity and fills it from the entry. Progress rows only show the
 * stored number against a maximum of 255; checkbox rows here show their value text and get no
 * listener.
 */
package jp.co.sellenix.advsys.advconfig;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import java.util.ArrayList;

import jp.co.sellenix.androidlib.LayoutIds;
import jp.co.sellenix.androidlib.ViewIds;

class ItemAdapter extends BaseAdapter {
    final ConfigListView owner;
    /**
     * The list built by buildEntries; a later buildEntries makes a new adapter rather than
     * changing this one.
     */
    private ArrayList entries;

    public ItemAdapter(ConfigListView owner, ArrayList entries) {
        this.owner = owner;
        this.entries = entries;
    }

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
     * Kind as view type, matching getViewTypeCount() = 5, so a recycled view has this kind's
     * layout and is refilled, not re-inflated.
     */
    @Override
    public int getItemViewType(int position) {
        return ((ViewEntry) entries.get(position)).kind;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewEntry item = (ViewEntry) entries.get(position);

        if (convertView == null) {
            // The inflater comes from the owner's activity, which must be set before rows are
            // drawn.
            LayoutInflater inflater = (LayoutInflater) owner.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            case 0: {
                TextView tv = (TextView) v.findViewById(ViewIds.labelText);
                tv.setBackgroundColor(Color.BLACK);
                if (tv != null) {
                    tv.setText(item.label);
                    tv.setTextColor(0xffffffff);
                }
                break;
            }

            case 1:
            case 2:
            case 3: {
                TwoLineListItem listitem = (TwoLineListItem) v.findViewById(ViewIds.twoLineItem);
                TextView textview = listitem.getText1();
                TextView subview = listitem.getText2();
                if (textview != null) {
                    textview.setText(item.label);
                    // Colours are set on every bind, so a recycled view does not keep another
                    // row's colours.
                    textview.setTextColor(0xff000000);
                }
                if (subview != null) {
                    subview.setText(item.value);
                    subview.setTextColor(0xff009ddd);
                }
                break;
            }
            case 4: {
                TwoLineListItem listitem = (TwoLineListItem) v.findViewById(ViewIds.twoLineItem);
                TextView tv = listitem.getText1();
                if (tv != null) {
                    tv.setText(item.label);
                    tv.setTextColor(0xff000000);
                }
                ProgressBar bar = (ProgressBar) v.findViewById(ViewIds.progressBar);
                // The bar is display only; clicking this row opens a SeekBarDialog from
                // ItemClickListener.
                bar.setEnabled(false);
                // alphaFor gives 255 for every position, so the default 50 fills about a fifth.
                bar.setMax(ConfigListView.alphaFor(position));
                bar.setProgress(item.selected);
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
     * Headers are not clickable; areAllItemsEnabled returns false so this is consulted for each
     * row.
     */
    @Override
    public boolean isEnabled(int position) {
        return (((ViewEntry) entries.get(position)).kind != 0);
    }
}
