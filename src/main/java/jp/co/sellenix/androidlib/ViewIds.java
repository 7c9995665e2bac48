/*
 * Copies each view id from the app's generated R class into a constant in the androidlib package,
 * so library code can find views inside the inflated layouts without importing that R class. Each
 * field only mirrors one R.id entry.
 */
package jp.co.sellenix.androidlib;

import jp.co.sellenix.gr1.R;

/**
 * View ids that the platform and engine look up in their layouts.
 */
public final class ViewIds {
	public static final int checkBox = R.id.checkBox;
	public static final int fontLoaderText = R.id.fontLoaderText;
	public static final int headerImage = R.id.headerImage;
	public static final int headerText = R.id.headerText;
	public static final int itemIcon = R.id.itemIcon;
	public static final int itemTitle = R.id.itemTitle;
	public static final int labelImage = R.id.labelImage;
	public static final int labelText = R.id.labelText;
	public static final int message = R.id.message;
	public static final int progressBar = R.id.progressBar;
	public static final int radioButton = R.id.radioButton;
	public static final int rootPath = R.id.rootPath;
	/**
	 * This field keeps the resource's underscores, unlike the camelCase names around it.
	 */
	public static final int seek_bar = R.id.seek_bar;
	/**
	 * This shares its name with LayoutIds.singleLineRow but holds an R.id view id, not a layout
	 * id, so the two constants are not interchangeable.
	 */
	public static final int singleLineRow = R.id.singleLineRow;
	public static final int singleLineText = R.id.singleLineText;
	public static final int slotList = R.id.slotList;
	public static final int storageList = R.id.storageList;
	public static final int title = R.id.title;
	public static final int twoLineItem = R.id.twoLineItem;
	/**
	 * As with singleLineRow, this is the view id inside a row, distinct from the
	 * LayoutIds.twoLineRow layout id.
	 */
	public static final int twoLineRow = R.id.twoLineRow;
	public static final int upLabel = R.id.upLabel;
	public static final int webView = R.id.webView;
}
