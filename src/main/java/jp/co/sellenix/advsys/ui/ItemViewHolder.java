/*
 * Groups a list row's title, subtitle, detail, icon and container views together.
 */
package jp.co.sellenix.advsys.ui;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ItemViewHolder {
    TextView titleView;
    TextView subtitleView;
    TextView detailView;
    ImageView iconView;
    LinearLayout layout;
}
