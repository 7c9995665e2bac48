/*
 * Handles taps on ConfigListView rows while the view is visible: checkbox rows toggle in place,
 * choice rows open the font choice dialog with the title's choices, and progress rows open a
 * SeekBarDialog seeded with the current number.
 */
package jp.co.sellenix.advsys.advconfig;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import jp.co.sellenix.advsys.advconfig.dialog.SeekBarDialog;
import jp.co.sellenix.androidlib.ViewIds;

public class ItemClickListener implements AdapterView.OnItemClickListener {
    final ConfigListView owner;

    public ItemClickListener(ConfigListView owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Taps are ignored while the overlay is hidden, which it is from construction.
        if (owner.owner.getVisibility() != View.INVISIBLE) {
            ViewEntry item = (ViewEntry) owner.entries.get(position);
            if (item.kind == 2) { // For Checkbox
                CheckBox cb = (CheckBox) view.findViewById(ViewIds.checkBox);

                TwoLineListItem tlview = (TwoLineListItem) view.findViewById(ViewIds.twoLineItem);
                TextView subview = tlview.getText2();

                // Flips 0 and 1 and mirrors the result in the box and the on/off text without
                // redrawing the list.
                item.selected = (item.selected == 0) ? 1 : 0;
                cb.setChecked(item.selected != 0);
                if (cb.isChecked()) {
                    subview.setText("on");
                } else {
                    subview.setText("off");
                }

            } else if (item.kind == 3) { // For Options.
                TwoLineListItem tlview = (TwoLineListItem) view.findViewById(ViewIds.twoLineItem);
                TextView subview = tlview.getText2();

                // Choices are found by title, not position, because rows 10 and 11 sit one below
                // their positions in labels; only the font row at 4 passes the archives and font
                // directory.
                if (position == 4) { // フォント。
                    owner.editor.showChoices(position, item.label, item.value,
                            ConfigListView.options[ConfigListView.indexOfLabel(item.label)],
                            owner.fontArchives, owner.fontDir);

                } else {
                    owner.editor.showChoices(position, item.label, item.value,
                            ConfigListView.options[ConfigListView.indexOfLabel(item.label)],
                            null, null);
                }

            } else if (item.kind == 4) { // For SeekBar
                TwoLineListItem tlview = (TwoLineListItem) view.findViewById(ViewIds.twoLineItem);
                TextView subview = tlview.getText2();

                // The dialog gets the overlay view, the title, a maximum of 255 and the current
                // value; the instance is not kept here.
                new SeekBarDialog(owner.owner,
                        item.label, ConfigListView.alphaFor(position), item.selected);
            }
        }
    }
}
