/*
 * Supplies the rows of the directory list from a Vector of DirectoryEntry objects. getItemViewType
 * and getViewTypeCount expose each entry's type, so the list recycles a row only into an entry of
 * the same type. getView inflates a layout by type and then fills in the label or icon. isEnabled
 * and areAllItemsEnabled make the root row non-clickable. The constructor stores the Vector
 * reference, and every method reads it directly, so changes to it show on later calls.
 */
package jp.co.sellenix.advsys.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Vector;

import jp.co.sellenix.androidlib.DrawableIds;
import jp.co.sellenix.androidlib.LayoutIds;
import jp.co.sellenix.androidlib.ViewIds;

/**
 * Adapter over a Vector of DirectoryEntry. Each entry's type picks the row layout, the icon and
 * whether the row is clickable.
 */
class FileListAdapter extends BaseAdapter {

    /**
     * Raw Vector: every element is cast to DirectoryEntry, so any other element type throws
     * ClassCastException.
     */
    private Vector items;
    final Directory directory;

    /**
     * コンストラクタ
     * @param items
     * 表示するエントリーの一覧
     */
    public FileListAdapter(Directory directory, Vector items) {
        super();
        this.directory = directory;
        this.items = items;
    }

    /**
     * Returning false makes the list ask isEnabled for each row, which is how the root row is made
     * unclickable.
     */
    public boolean areAllItemsEnabled() {
        return false;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // IDs are plain positions, so they shift when entries are inserted or removed.
        return position;
    }

    /**
     * エントリータイプの取得
     * 0...Root
     * 1...Up
     * 2...Dir
     * 3...File
     */
    public int getItemViewType(int position) {
        // The type must be below getViewTypeCount (4), because the list files recycled rows under
        // this value.
        DirectoryEntry e = (DirectoryEntry) (items.get(position));
        return e.type;
    }

    public View getView(int pos, View v, ViewGroup vg) {
        DirectoryEntry e = (DirectoryEntry) (items.get(pos));
        View view = v;
        Bitmap b;

        // Because the view type equals type, a recycled view always has the layout for this
        // entry's type and is not inflated again.
        if (view == null) {
            LayoutInflater li = (LayoutInflater) directory.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // Directories and files share the item layout and differ only in the icon set further
            // down.
            switch (e.type) {
                case 0:
                    view = li.inflate(LayoutIds.directoryRoot, null);
                    break;
                case 1:
                    view = li.inflate(LayoutIds.directoryUp, null);
                    break;
                case 2:
                    view = li.inflate(LayoutIds.directoryItem, null);
                    break;
                case 3:
                    view = li.inflate(LayoutIds.directoryItem, null);
                    break;
            }

        }

        if (e != null) {

            switch (e.type) {
                // ルート
                case 0:
                    // The root row shows the screen's current path, not the entry's own fields;
                    // each lookup tolerates a layout that lacks the view.
                    TextView root = (TextView) view.findViewById(ViewIds.rootPath);
                    if (root != null)
                        root.setText(directory.currentPath);
                    break;
                // 親ディレクトリ
                case 1:
                    TextView up = (TextView) view.findViewById(ViewIds.upLabel);
                    if (up != null)
                        up.setText("../");
                    break;
                case 2:
                case 3:
                    TextView tvtitle = (TextView) view.findViewById(ViewIds.itemTitle);
                    if (tvtitle != null)
                        tvtitle.setText(e.name);
                    ImageView ivicon = (ImageView) view.findViewById(ViewIds.itemIcon);
                    // The icon is decoded from resources on every bind, recycled rows included;
                    // for example, scrolling back over ten file rows decodes fileIcon ten more
                    // times.
                    if (e.type == 2) {
                        if (ivicon != null) {
                            b = android.graphics.BitmapFactory
                                    .decodeResource(directory.getResources(),
                                                    DrawableIds.directoryIcon);
                            ivicon.setImageBitmap(b);
                        }
                    } else if (e.type == 3) {
                        if (ivicon != null) {
                            b = android.graphics.BitmapFactory
                                    .decodeResource(directory.getResources(),
                                                    DrawableIds.fileIcon);
                            ivicon.setImageBitmap(b);
                        }
                    }

                    break;
            }
        }

        return view;
    }

    /**
     * Must cover all type codes returned by getItemViewType, which are 0 to 3.
     */
    public int getViewTypeCount() {
        return 4;
    }

    public boolean isEnabled(int position) {
        DirectoryEntry e = (DirectoryEntry) (items.get(position));
        // Only the root row (type 0) is disabled; the up row and all directory and file rows can
        // be clicked.
        return e.type != 0;
    }

}
