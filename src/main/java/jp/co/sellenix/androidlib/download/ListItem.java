/*
 * Holds one choice row: viewType selects the adapter's layout, with a default of 1, and checked
 * carries its radio state.
 */
package jp.co.sellenix.androidlib.download;

/**
 * ListViewのアイテムクラス
 */
class ListItem {
	public int viewType = 1;
	public long startOffset;
	public long readBytes;
	public String label;
	public String subLabel;
	public String key;
	public boolean checked;
	public long fileSize;
}
