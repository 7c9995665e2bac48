/*
 * List item click handler for ChoiceDialog: it makes position i the only checked item in the
 * adapter and redraws, so the radio buttons follow.
 */
package jp.co.sellenix.androidlib.download;

import android.view.View;
import android.widget.AdapterView;

/*
* アイテムがクリック(選択)された
*/
class ItemSelectListener implements AdapterView.OnItemClickListener {
	final ChoiceDialog dialog;

	ItemSelectListener(ChoiceDialog dialog) {
		this.dialog = dialog;
	}

	public void onItemClick(AdapterView adapterView, View view, int i, long l) {
		this.dialog.adapter.clearSelection();
		this.dialog.adapter.select(i);
		this.dialog.adapter.notifyDataSetChanged();
	}
}
