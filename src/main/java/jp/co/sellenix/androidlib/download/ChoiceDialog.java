/*
 * Shows a single-choice list in an AlertDialog and records the outcome in public fields. show
 * resets the state, wraps the strings as ListItems for a ChoiceListAdapter, and wires listener
 * objects that write back into this instance. Item clicks change the adapter's checked item, OK
 * copies it into selectedIndex, back and cancel set it to -1, and dismissal clears showing and the
 * dialog reference. Nothing here blocks, so results are read from the flags once finished turns
 * true.
 */
package jp.co.sellenix.androidlib.download;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import java.util.ArrayList;

public class ChoiceDialog {

	// 自身が各種イベントを観測するためのフラグ
	public boolean showing = false;
	public boolean dismissed = false;
	public boolean finished = false;
	public boolean positiveClicked = false;
	public boolean negativeClicked = false;
	public boolean cancelled = false;

	public int selectedIndex = 0;

	protected Context context = null;
	protected AlertDialog dialog = null;

	public AlertDialog.Builder builder = null;
	ChoiceListAdapter adapter = null;

	ChoiceDialog(Context context) {
		this.context = context;
	}

	public AlertDialog show(String title, CharSequence[] items) {
		if(null == items) {
			return null;
		}

		ListView list = new ListView(this.context);

		// This must run before the adapter is built, because reset sets adapter to null.
		this.reset();

		ArrayList array = toListItems(items);

		this.adapter = new ChoiceListAdapter(this.context, array);

		list.setAdapter(this.adapter);

		list.setDivider(new ColorDrawable(0x88444444));
		list.setDividerHeight(1);

		list.setOnItemClickListener(new ItemSelectListener(this));

		this.builder = new AlertDialog.Builder(context);
		this.builder.setTitle(title);
		this.builder.setPositiveButton("OK", new PositiveClickListener(this));
		this.builder.setNegativeButton("戻る", new NegativeClickListener(this));
		this.builder.setOnCancelListener(new CancelListener(this));
		this.builder.setView(list);
		this.dialog = builder.create();
		this.dialog.setOnDismissListener(new DismissListener2(this));
		this.dialog.setCanceledOnTouchOutside(false);	// 範囲外をクリックしてもキャンセルしない
		this.dialog.show();
		return this.dialog;
	}

	public ArrayList toListItems(CharSequence[] items) {
		ArrayList array = new ArrayList();
		for (int i = 0; i < items.length; i++) {
			ListItem listItem = new ListItem();
			// viewType 2 makes ChoiceListAdapter inflate the single-line radio row, with label and
			// key both holding the item text.
			listItem.viewType = 2;
			listItem.label = items[i].toString();
			listItem.key = items[i].toString();
			listItem.checked = false;
			array.add(listItem);
		}
		return array;
	}

	public void reset() {
		this.selectedIndex = -1;
		this.showing = true;
		this.dismissed = false;
		this.finished = false;
		this.positiveClicked = false;
		this.negativeClicked = false;
		this.cancelled = false;
		this.adapter = null;
	}

	public ListItem getSelectedItem() {
		if (null != this.adapter) {
			// A selectedIndex of -1 (nothing checked, back or cancel) yields null, because the
			// adapter returns null for negative indexes.
			return ((ListItem) this.adapter.getItemAt(this.selectedIndex));
		}
		return null;
	}
}
