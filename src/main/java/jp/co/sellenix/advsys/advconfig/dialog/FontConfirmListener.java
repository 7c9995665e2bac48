/*
 * Handles Yes in the reuse prompt by reporting the shared selected index under the shared dialog
 * title to the list view.
 */
package jp.co.sellenix.advsys.advconfig.dialog;

import android.content.DialogInterface;

class FontConfirmListener implements DialogInterface.OnClickListener{
	final FontChoiceListener owner;
	FontConfirmListener(FontChoiceListener m){
		owner = m;
	}
	@Override
	public void onClick(DialogInterface dialog, int which){
		owner.owner.listView.onItemChosen(FontChoiceDialog.title, FontChoiceDialog.selected);
	}
}
