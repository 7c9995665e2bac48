/*
 * Makes a tap in the list a single selection: the code clears the selector's selection, selects
 * the tapped position and tells the adapter to redraw.
 */
package jp.co.sellenix.androidlib.download;

import android.view.View;
import android.widget.AdapterView;

class ListItemClickListener implements AdapterView.OnItemClickListener
{
	final DeleteDialog owner;
	
	ListItemClickListener(DeleteDialog parent)
	{
		owner = parent;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		owner.selector.clearSelection();
		owner.selector.select(position);
		owner.selector.notifyDataSetChanged();
	}
}
