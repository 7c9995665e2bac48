/*
 * Radio button click handler for two-line rows (viewType 1); the redraw is needed because radios
 * only reflect ListItem.checked when getView rebinds them.
 */
package jp.co.sellenix.androidlib.download;

import android.view.View;

/*
* ラジオクリックを拾う
*/
class TypeOneRadioClickListener implements View.OnClickListener {
	final ChoiceListAdapter adapter;
	private final ListItem item;

	TypeOneRadioClickListener(ChoiceListAdapter adapter, ListItem item) {
		this.adapter = adapter;
		this.item = item;
	}

	// 他で選択されているものをクリアしてとりあえず自分だけ選択する
	public void onClick(View v) {
		this.adapter.clearSelection();
		this.item.checked = true;
		adapter.notifyDataSetChanged();
	}
}
