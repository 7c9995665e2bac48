/*
 * Dismiss handler for the suspend dialog that sets the frame's waiting flag to false, whichever
 * button closed it.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

class ExitDismissListener implements
		DialogInterface.OnDismissListener
{
	/** 親を保存 */
	final ExitDialogRunner owner;

	ExitDismissListener( ExitDialogRunner owner )
	{
		this.owner = owner;
	}

	public void onDismiss( DialogInterface dialog )
	{
		owner.owner.waiting = false;
	}
}
