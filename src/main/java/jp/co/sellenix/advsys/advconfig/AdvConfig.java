/*
 * Shows a settings list screen: onCreate builds a Vector of ConfigEntry rows, loadConfig overlays
 * values passed in the starting intent, and row clicks, dialog choices and font download results
 * edit those rows in place. Every call to finish() writes each non-header row back as the activity
 * result. The static labels and options tables are indexed in parallel, and the first ten rows of
 * items must stay in the same order, because a label's position is also used as its row position.
 */
package jp.co.sellenix.advsys.advconfig;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import java.util.ArrayList;
import java.util.Vector;

import jp.co.sellenix.advsys.advconfig.dialog.FontChoiceDialog;
import jp.co.sellenix.androidlib.ViewIds;

public class AdvConfig extends ListActivity {

    /**
     * Row titles; a title's position here is the key used by getOption and, for the first ten,
     * also the position of its row in items.
     */
    private static final String[] labels = {
            "環境設定",
            "文字送り速度",
            "スキップ",
            "文字サイズ",
            "フォント",
            "音量",
            "システム",
            "BGM",
            "効果音",
            "ボイス",
            "主人公ボイス",
    };

    /**
     * Choice texts per label, parallel to labels, so options[i] belongs to labels[i]; rows without
     * choices hold one empty string, so getOption returns "" rather than null for them at index 0.
     */
    private static String[][] options = {
            {""},
            {"遅い", "普通", "速い", "一括"},
            {"既読のみ", "全て"},
            {"小", "標準"},
            {"システム標準", "IPAゴシック", "IPA明朝"},
            {""},
            {""},
            {""},
            {""},
            {""},
            {""},
    };

    /**
     * Gives the seek bar maximum for a list position: 255 for positions 5 to 10 and 100 elsewhere;
     * for example the BGM row at position 7 gets 255, so its default 50 is drawn about a fifth
     * full.
     */
    public static int getAlphaForIndex(int ix) {
        if ((ix >= 5) && (ix <= 10)) {
            return 255;
        }
        return 100;
    }

    /**
     * Exact, case-sensitive linear search; returns -1 for a null or unknown label.
     */
    public static int indexOfLabel(String label) {
        if (label != null) {
            for (int ix = 0; ix < labels.length; ix++) {
                if (labels[ix].compareTo(label) == 0) {
                    return ix;
                }
            }
        }
        return -1;
    }

    /**
     * Returns null when the label is unknown or index is outside that label's choices; for example
     * ("スキップ", 1) gives "全て", while ("スキップ", 2) gives null.
     */
    public static String getOption(String label, int index) {
        int ix = indexOfLabel(label);
        if ((ix >= 0) && (options[ix].length > index) && (index >= 0)) {
            return options[ix][index];
        }
        return null;
    }

    /**
     * Parallel to options[4]: slot i names the archive and font file for choice i, slot 0 is the
     * system font with no file, and the extra last slot "./" has no choice text.
     */
    public static String[] fontArchives = {"", "ipag00302.zip", "ipam00302.zip", "./"};
    public static String[] fontFileNames = {"", "ipag.ttf", "ipam.ttf", "./"};
    public static String fontDir = "/fonts";

    /**
     * Static, so the adapter from the latest onCreate is the one that onActivityResult and
     * onItemChosen notify.
     */
    private static ConfigAdapter adapter;
    private FontChoiceDialog editor;

    /**
     * Rows in display order; kind 0 headers are skipped when saving.
     */
    private Vector items = null;

    private boolean loadConfig() {
        boolean result = false;

        // Without extras the defaults from onCreate stay and false is returned.
        Bundle intent_bundle = getIntent().getExtras();
        if (intent_bundle != null) {
            ArrayList<ConfigItem> config_items = (ArrayList<ConfigItem>) intent_bundle.getSerializable("CONFIG_LABLE");
            for (int ix = 0; ix < config_items.size(); ix++) {
                ConfigItem ci = config_items.get(ix);
                String key = ci.key;
                String label = ci.label;
                int value = ci.value;

                // The key's position in labels doubles as the row index, so a key whose position
                // is not below items.size(), such as "主人公ボイス" at 10, is ignored.
                int ix2 = indexOfLabel(key);
                if ((ix2 >= 0) && (ix2 < items.size())) {
                    ConfigEntry item = (ConfigEntry) items.get(ix2);
                    if (item.kind == 4) { // seekbar.
                        item.selected = value;

                    } else if (item.kind == 3) { // option.
                        // For choice rows the stored number is turned back into its text, for
                        // example 2 on "文字送り速度" gives "速い"; an out-of-range number leaves value
                        // null and selected at its default.
                        item.value = getOption(key, value);
                        if ((item.value != null) && (item.value.length() > 0)) {
                            item.selected = value;
                        }

                    } else { // other kinds.
                        // Other kinds take both the text and the number from the passed item.
                        item.value = ci.label;
                        item.selected = value;
                    }
                }
            }

            result = true;
        }

        return result;
    }

    /**
     * Each non-header row becomes one ConfigItem (key = row title, label = shown text, value =
     * selected number), returned under "AdvConfigItem", a different extra name from the one
     * loadConfig reads.
     */
    private boolean saveConfig() {
        Intent intent = new Intent();

        Bundle intent_bundle = getIntent().getExtras();
        ArrayList<ConfigItem> items2 = new ArrayList<ConfigItem>();

        int max = items.size();
        for (int ix = 0; ix < max; ix++) {
            ConfigEntry item = (ConfigEntry) items.get(ix);
            if (item.kind != 0) {
                ConfigItem citem = new ConfigItem();
                citem.key = item.label;
                citem.label = item.value;
                citem.value = item.selected;
                items2.add(citem);
            }
        }

        intent = intent.putExtra("AdvConfigItem", items2);

        setResult(RESULT_OK, intent);
        return true;
    }

    @Override
    public void finish() {
        // The result is set before super.finish() so the caller receives it.
        saveConfig();
        super.finish();
    }

    /** Called when return from a child activity. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        // Request code 4 is the font row's position.
        case 4:
            if (resultCode == RESULT_OK) {
                ConfigEntry item = (ConfigEntry) items.get(4);

                String fontFileName = data.getCharSequenceExtra("DOWNLOAD_FILE").toString();

                int ix;
                // Linear search for the downloaded file name; ix ends at the first match, or at
                // fontFileNames.length (4) when nothing matches.
                for (ix = 0; (fontFileNames.length > ix) && (fontFileNames[ix].compareTo(fontFileName) != 0); ix++) {
                }
                // Matches 0 to 2 set both text and number, for example "ipam.ttf" gives ix 2 and
                // "IPA明朝"; "./" or an unknown name sets selected to 3 and leaves the shown text as
                // it was.
                if (options[4].length > ix) {
                    item.value = options[4][ix];
                    item.selected = ix;
                } else {
                    item.selected = fontFileNames.length - 1;
                }
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getListView());

        // Row order must follow labels 0 to 9, since loadConfig and onItemChosen index items by
        // label position.
        items = new Vector();

        ConfigEntry etr = null;

        etr = new ConfigEntry(this);
        etr.kind = 0;
        etr.label = "環境設定";
        items.add(etr);

        // 文字速度
        etr = new ConfigEntry(this);
        etr.kind = 3;
        etr.label = "文字送り速度";
        etr.selected = 1;
        // The starting text comes from the default choice, here "普通".
        etr.value = getOption(etr.label, etr.selected);
        items.add(etr);

        // スキップ
        etr = new ConfigEntry(this);
        etr.kind = 3;
        etr.label = "スキップ";
        etr.selected = 0;
        etr.value = getOption(etr.label, etr.selected);
        items.add(etr);

        // 文字サイズ
        etr = new ConfigEntry(this);
        etr.kind = 3;
        etr.label = "文字サイズ";
        etr.selected = 1;
        etr.value = getOption(etr.label, etr.selected);
        items.add(etr);

        // フォント。
        etr = new ConfigEntry(this);
        etr.kind = 3;
        etr.label = "フォント";
        // The font text is set directly instead of through getOption; both give "システム標準" for
        // choice 0.
        etr.value = "システム標準";
        etr.selected = 0;
        items.add(etr);

        etr = new ConfigEntry(this);
        etr.kind = 0;
        etr.label = "音量";
        items.add(etr);

        // System
        etr = new ConfigEntry(this);
        etr.kind = 4;
        etr.label = "システム";
        // Volume rows start at 50 on their seek bars.
        etr.selected = 50;
        items.add(etr);

        // BGM
        etr = new ConfigEntry(this);
        etr.kind = 4;
        etr.label = "BGM";
        etr.selected = 50;
        items.add(etr);

        // 効果音
        etr = new ConfigEntry(this);
        etr.kind = 4;
        etr.label = "効果音";
        etr.selected = 50;
        items.add(etr);

        // ボイス。
        etr = new ConfigEntry(this);
        etr.kind = 4;
        etr.label = "ボイス";
        etr.selected = 50;
        items.add(etr);

        adapter = new ConfigAdapter(this, items);
        setListAdapter(adapter);
        editor = new FontChoiceDialog(new AdvConfigView(this));

        // Runs after the rows exist so passed values overwrite the defaults.
        loadConfig();
    }

    /**
     * A choice from the dialogs lands in the row of that label, and so in the result finish() sets.
     */
    void onItemChosen(String label, int choice) {
        // label must be the title of one of rows 0 to 9, because its position in labels is used as
        // the row index.
        ConfigEntry item = (ConfigEntry) items.get(indexOfLabel(label));
        item.selected = choice;
        item.value = getOption(label, choice);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        ConfigEntry item = (ConfigEntry) items.get(position);

        // Toggles selected between 0 and 1 and updates the tapped row's box and on/off text
        // directly without redrawing the list.
        if (item.kind == 2) { // For Checkbox
            CheckBox cb = (CheckBox) v.findViewById(ViewIds.checkBox);

            TwoLineListItem view = (TwoLineListItem) v.findViewById(ViewIds.twoLineItem);
            TextView subview = view.getText2();

            item.selected = (item.selected == 0) ? 1 : 0;
            cb.setChecked(item.selected != 0);

            if (cb.isChecked()) {
                subview.setText("on");

            } else {
                subview.setText("off");
            }

        } else if (item.kind == 3) { // For Options.
            TwoLineListItem view = (TwoLineListItem) v.findViewById(ViewIds.twoLineItem);
            TextView subview = view.getText2();

            // Only the font row passes the archives and the font directory to the dialog;
            // options[position] relies on the row position matching the label position.
            if (position == 4) { // フォント。
                editor.showChoices(position, item.label, item.value, options[position], fontArchives, fontDir);

            } else {
                editor.showChoices(position, item.label, item.value, options[position], null, null);
            }

        } else if (item.kind == 4) { // For SeekBar
            TwoLineListItem view = (TwoLineListItem) v.findViewById(ViewIds.twoLineItem);
            TextView subview = view.getText2();
        }
    }
}
