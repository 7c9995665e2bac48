/*
 * Dismiss handler for the notice dialog that sets the frame's waiting flag to false however the
 * dialog closed.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

class NoticeDismissListener implements
		DialogInterface.OnDismissListener
{
	/** 親 */
	final NoticeDialogRunner owner;

	NoticeDismissListener( NoticeDialogRunner owner )
	{
		this.owner = owner;
	}

	public void onDismiss( DialogInterface dialog )
	{
		owner.owner.waiting = false;

	}
}
