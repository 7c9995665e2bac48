/*
 * Dialog button handler that writes suspend data, dismisses the dialog, clears the activity's
 * dialog reference and finishes the activity held in dialogOwner.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

import jp.co.sellenix.advsys.backup.SaveDataManager;

class ActivityCloseListener implements
		DialogInterface.OnClickListener
{
	/** 親 */
	final AdvActivity owner;

	ActivityCloseListener( AdvActivity activity )
	{
		this.owner = activity;
	}

	public void onClick( DialogInterface dialog, int sumthin )
	{
		// Suspend data is written first, before the dialog closes and the activity finishes.
		SaveDataManager.createSuspendData();
		dialog.dismiss();
		owner.dialog = null;
		owner.dialogOwner.finish();
	}
}
