/*
 * Copies each layout resource id from the app's generated R class into a constant in the
 * androidlib package, so library code can name layouts through this one class instead of importing
 * that R class. Renaming a layout resource means updating the matching right-hand side here.
 */
package jp.co.sellenix.androidlib;

import jp.co.sellenix.gr1.R;

/**
 * Layouts that the platform and engine inflate.
 */
public final class LayoutIds {
	public static final int checkboxRow = R.layout.checkbox_row;
	public static final int deleteDialog = R.layout.delete_dialog;
	public static final int directoryItem = R.layout.directory_item;
	public static final int directoryRoot = R.layout.directory_root;
	public static final int directoryUp = R.layout.directory_up;
	public static final int fontLoader = R.layout.font_loader;
	public static final int headerRow = R.layout.header_row;
	public static final int itemRow = R.layout.item_row;
	public static final int labelRow = R.layout.label_row;
	public static final int loadSave = R.layout.load_save;
	public static final int optionsRow = R.layout.options_row;
	public static final int progressRow = R.layout.progress_row;
	/**
	 * This field keeps the resource's underscores, as webview keeps its lower case, so callers
	 * must use this spelling rather than the camelCase of the others.
	 */
	public static final int seek_bar_dialog = R.layout.seek_bar_dialog;
	public static final int singleLineRow = R.layout.single_line_row;
	public static final int twoLineRow = R.layout.two_line_row;
	public static final int webview = R.layout.webview;
}
