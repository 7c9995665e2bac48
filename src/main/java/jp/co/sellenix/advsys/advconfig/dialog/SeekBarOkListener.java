/*
 * OK button handler: when the dialog has a list view, passes the seek bar's current progress to it
 * under the shared static title.
 */
package jp.co.sellenix.advsys.advconfig.dialog;

import android.content.DialogInterface;

public class SeekBarOkListener implements DialogInterface.OnClickListener
{
	final SeekBarDialog owner;
	
	public SeekBarOkListener(SeekBarDialog d) {
		owner = d;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i)
	{
		if ( owner.listView != null ){
			owner.listView.onItemChosen(SeekBarDialog.title, owner.seekBar.getProgress());
		}
	}
}
