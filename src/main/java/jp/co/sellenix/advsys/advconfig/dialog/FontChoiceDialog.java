/*
 * Builds and shows a single-choice AlertDialog of font names, preselecting the first item equal to
 * defval. Caption, file names, font directory and selected index are kept in static fields that
 * FontChoiceListener and its follow-up listeners read after the dialog closes, so only the values
 * from the latest showChoices call are seen.
 */
package jp.co.sellenix.advsys.advconfig.dialog;

import android.app.AlertDialog;

import jp.co.sellenix.advsys.advconfig.ConfigListView2;

/**
 * フォント選択ダイアログ
 */
public class FontChoiceDialog
{

	ConfigListView2 listView = null;
	/**
	 * リクエストコード
	 */
	int requestCode = -1;

	/**
	 * 選択項目のファイル名
	 */
	static String[] fileNames = null;
	static String title;
	/**
	 * Set only on a match here or by FontChoiceListener; when defval matches nothing it keeps its
	 * earlier value.
	 */
	static int selected = -1;
	/**
	 * Static and reset on each call. If defval matches no item, it is -1 (no preselection).
	 */
	private static int lastIndex = -1;

	/**
	 * フォント格納先
	 */
	static String fontDir = "";

	/**
	 * 選択項目名
	 */
	String[] items;

	private AlertDialog dialog;

	public FontChoiceDialog(ConfigListView2 view) {
		listView = view;
	}

	/**
	 * 選択肢を表示
	 *
	 * @param ID
	 * @param caption
	 * @param items
	 */
	public boolean showChoices(int ID, String caption, String defval, String items[], String files[], String rootPath)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(listView.getContext());
		builder.setTitle(caption);
		title = caption;
		fileNames = files;
		fontDir = rootPath;

		this.items = items;
		requestCode = ID;
		int i  = 0;
		lastIndex = -1;
		for (i = 0; i < items.length; i++) {
			if (items[i].equals(defval)) {
				lastIndex = i;
				selected = lastIndex;
				break ;
			}
		}
		builder.setSingleChoiceItems(items, lastIndex, new FontChoiceListener(this));
		builder.setPositiveButton("キャンセル", new FontCancelListener(this));
		builder.show();
		dialog = builder.create();
		return true;
	}


}
