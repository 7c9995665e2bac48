/*
 * Dismiss handler for the option dialog that sets the frame's waiting flag to false after any
 * button or cancel.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

class OptionDismissListener implements
		DialogInterface.OnDismissListener
{
	/** 親 */
	final OptionDialogRunner owner;

	OptionDismissListener( OptionDialogRunner owner )
	{
		this.owner = owner;
	}

	public void onDismiss( DialogInterface dialog )
	{
		owner.owner.waiting = false;

	}
}
