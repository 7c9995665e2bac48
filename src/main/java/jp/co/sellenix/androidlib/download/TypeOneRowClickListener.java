/*
 * Row click handler for two-line rows (viewType 1); it does the same as the radio handler, so
 * tapping anywhere on the row selects it.
 */
package jp.co.sellenix.androidlib.download;

import android.view.View;

/*
* クリックを拾う
*/
class TypeOneRowClickListener implements View.OnClickListener {
	final ChoiceListAdapter adapter;
	private final ListItem item;

	TypeOneRowClickListener(ChoiceListAdapter adapter, ListItem item) {
		this.adapter = adapter;
		this.item = item;
	}

	// 他で選択されているものをクリアしてとりあえず自分だけ選択する
	public void onClick(View v) {
		adapter.clearSelection();
		this.item.checked = true;
		adapter.notifyDataSetChanged();
	}
}
