package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

class DialogClearListener implements DialogInterface.OnClickListener
{
	/** 親 */
	final AdvActivity owner;

	DialogClearListener( AdvActivity activity )
	{
		this.owner = activity;
	}

	public void onClick( DialogInterface dialog, int which )
	{
		// Closing clears both dialogOwner and dialog on the owner activity.
		dialog.dismiss();
		((AdvActivity) owner).dialogOwner = null;
		owner.dialog = null;
	}
}
