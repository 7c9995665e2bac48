/*
 * Keeps a single choice in a DownloadDialog's list. A tap clears the adapter's selection, selects
 * the tapped position and notifies the adapter so the rows redraw with the new choice.
 */
package jp.co.sellenix.androidlib.download;

import android.view.View;
import android.widget.AdapterView;

class DownloadItemClickListener implements AdapterView.OnItemClickListener {
	final DownloadDialog owner;

	DownloadItemClickListener(DownloadDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		owner.selector.clearSelection();
		owner.selector.select(position);
		owner.selector.notifyDataSetChanged();
	}

}
