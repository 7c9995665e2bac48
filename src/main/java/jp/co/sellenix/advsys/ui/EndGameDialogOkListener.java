/*
 * OK handler for the end-game dialog; dismissing the frame's stored dialog runs
 * EndGameDialogDismissListener, which finishes the activity.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

class EndGameDialogOkListener implements
		DialogInterface.OnClickListener
{
	/** 親 */
	final EndGameDialogRunner owner;

	EndGameDialogOkListener( EndGameDialogRunner owner )
	{
		this.owner = owner;
	}

	public void onClick( DialogInterface dialog, int which )
	{
		owner.owner.dialog.dismiss();
	}
}
