/*
 * Copies the generated ids from the app's R.drawable into named int constants. The class is final
 * and has no instance members, so it only holds these ids for platform and engine code.
 */
package jp.co.sellenix.androidlib;

import jp.co.sellenix.gr1.R;

/**
 * Drawables that the platform and engine show.
 */
public final class DrawableIds {
	public static final int directoryIcon = R.drawable.directory_icon;
	public static final int fileIcon = R.drawable.file_icon;
	public static final int icon = R.drawable.icon;
	public static final int loadHeader = R.drawable.load_header;
	public static final int loadLabel = R.drawable.load_label;
	public static final int saveHeader = R.drawable.save_header;
	public static final int saveLabel = R.drawable.save_label;
	public static final int slotDivider = R.drawable.slot_divider;
}
