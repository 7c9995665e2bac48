/*
 * Shows the same settings as a list view laid over an activity instead of a separate screen, with
 * two more rows: a "操作方法" header and a "早送り・巻き戻し" choice. The constructor styles the list, hides
 * it, and builds the ViewEntry rows and ItemAdapter; ItemClickListener opens choice or seek
 * dialogs, and chosen values come back through onItemChosen. collectEntries turns the rows into
 * ConfigItem values for the caller. Rows 10 and 11 sit one below their positions in labels, so
 * rows are found by title, not by index.
 */
package jp.co.sellenix.advsys.advconfig;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import java.util.ArrayList;

import jp.co.sellenix.advsys.advconfig.dialog.FontChoiceDialog;

public class ConfigListView extends ConfigListView2 {
    /**
     * Titles for option lookups; compared with AdvConfig's table it has two more entries, 11 and
     * 12, which appear at rows 10 and 11.
     */
    private static String[] labels = {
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
            "操作方法",
            "早送り・巻き戻し",
    };

    /**
     * Package-visible so ItemClickListener can pass a title's choices to the dialog; parallel to
     * labels.
     */
    static String[][] options = {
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
            {""},
            {"標準", "反転"},
    };

    /**
     * Every position gets a maximum of 255.
     */
    public static int alphaFor(int index) {
        return 255;
    }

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

    public static String getOption(String label, int index) {
        int ix = indexOfLabel(label);
        if ((ix >= 0) && (options[ix].length > index) && (index >= 0)) {
            return options[ix][index];
        }
        return null;
    }

    /**
     * Returns null for an index at or past the end of labels.
     */
    public static String getLabel(int index) {
        if (index < labels.length) {
            return labels[index];
        }
        return null;
    }

    /**
     * Parallel to options[4], with slot 0 for the system font and an extra "./" slot; fontDir
     * below is per view and is passed to the font dialog.
     */
    public static String[] fontArchives = {"", "ipag00302.zip", "ipam00302.zip", "./"};
    public static String[] fontFileNames = {"", "ipag.ttf", "ipam.ttf", "./"};
    public String fontDir = "/fonts";

    /**
     * Set to this view; ItemClickListener checks its visibility and hands it to SeekBarDialog.
     */
    ConfigListView owner = null;

    FontChoiceDialog editor;

    public ConfigListView(Activity activity) {
        super(activity);

        // The list is translucent white and starts hidden, and clicks are ignored until it is made
        // visible.
        setBackgroundColor((int) 0xBBFFFFFF);
        setCacheColorHint((int) 0xBBFFFFFF);
        setAnimationCacheEnabled(false);
        setScrollingCacheEnabled(false);
        setVisibility(View.INVISIBLE);

        ColorDrawable dividerColor = new ColorDrawable(0x88444444);
        setDivider(dividerColor);
        setDividerHeight(1);

        setSelection(0);

        // activity is set before buildEntries because ItemAdapter inflates rows through
        // owner.activity.
        this.activity = activity;
        buildEntries();

        // owner is assigned before the dialog is built so FontChoiceDialog receives this view, not
        // null.
        owner = this;

        editor = new FontChoiceDialog(owner);
        setOnItemClickListener(new ItemClickListener(this));

        setFocusable(true);
        setFocusableInTouchMode(true);

    }

    private ItemAdapter adapter = null;

    ArrayList entries = null;

    /**
     * Each call replaces entries and the adapter; ItemClickListener reads owner.entries on every
     * click, so it follows the new list.
     */
    public void buildEntries() {
        entries = new ArrayList();

        ViewEntry etr = null;

        etr = new ViewEntry(this);
        etr.kind = 0;
        etr.label = "環境設定";
        entries.add(etr);

        // 文字速度
        etr = new ViewEntry(this);
        etr.kind = 3;
        etr.label = "文字送り速度";
        etr.selected = 1;
        etr.value = getOption(etr.label, etr.selected);
        entries.add(etr);

        // スキップ
        etr = new ViewEntry(this);
        etr.kind = 3;
        etr.label = "スキップ";
        etr.selected = 0;
        etr.value = getOption(etr.label, etr.selected);
        entries.add(etr);

        // 文字サイズ
        etr = new ViewEntry(this);
        etr.kind = 3;
        etr.label = "文字サイズ";
        etr.selected = 1;
        etr.value = getOption(etr.label, etr.selected);
        entries.add(etr);

        // フォント。
        etr = new ViewEntry(this);
        etr.kind = 3;
        etr.label = "フォント";
        etr.value = "システム標準";
        etr.selected = 0;
        entries.add(etr);

        etr = new ViewEntry(this);
        etr.kind = 0;
        etr.label = "音量";
        entries.add(etr);

        // System
        etr = new ViewEntry(this);
        etr.kind = 4;
        etr.label = "システム";
        etr.selected = 50;
        entries.add(etr);

        // BGM
        etr = new ViewEntry(this);
        etr.kind = 4;
        etr.label = "BGM";
        etr.selected = 50;
        entries.add(etr);

        // 効果音
        etr = new ViewEntry(this);
        etr.kind = 4;
        etr.label = "効果音";
        etr.selected = 50;
        entries.add(etr);

        // ボイス。
        etr = new ViewEntry(this);
        etr.kind = 4;
        etr.label = "ボイス";
        etr.selected = 50;
        entries.add(etr);

        // 操作方法
        etr = new ViewEntry(this);
        // Header row; its selected number is not saved, since collectEntries skips kind 0.
        etr.kind = 0;
        etr.label = "操作方法";
        etr.selected = 50;
        entries.add(etr);

        // 早送り・巻き戻し
        etr = new ViewEntry(this);
        etr.kind = 3;
        etr.label = "早送り・巻き戻し";
        // Starts at "標準", the text of choice 0.
        etr.value = "標準";
        etr.selected = 0;
        entries.add(etr);

        adapter = new ItemAdapter(this, entries);
        setAdapter(adapter);
    }

    /**
     * Each non-header row, 9 of the 12 built here, becomes one ConfigItem with key = title, label
     * = shown text and value = selected number.
     */
    public ArrayList collectEntries() {
        ArrayList items2 = new ArrayList();

        int max = entries.size();
        for (int ix = 0; ix < max; ix++) {
            ViewEntry item = (ViewEntry) entries.get(ix);
            if (item.kind != 0) {
                ConfigItem citem = new ConfigItem();
                citem.key = item.label;
                citem.label = item.value;
                citem.value = item.selected;
                items2.add(citem);
            }
        }

        return items2;
    }

    /**
     * Updates every row with this exact title, turning the choice number back into its text; for
     * example ("早送り・巻き戻し", 1) gives "反転". An unknown title changes nothing, but the list is still
     * redrawn.
     */
    @Override
    public void onItemChosen(String label, int choice) {
        for (int ix = 0; entries.size() > ix; ix++) {
            if (((ViewEntry) entries.get(ix)).label.compareTo(label) == 0) {
                ViewEntry item = (ViewEntry) entries.get(ix);
                item.selected = choice;
                item.value = getOption(label, choice);
            }
        }
        adapter.notifyDataSetChanged();
    }

}
