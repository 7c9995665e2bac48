/*
 * Cancel handler for the notice dialog that dismisses it, so NoticeDismissListener clears the
 * frame's waiting flag.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

class NoticeCancelListener implements
		DialogInterface.OnCancelListener
{
	/** 親 */
	final NoticeDialogRunner owner;

	NoticeCancelListener( NoticeDialogRunner owner )
	{
		this.owner = owner;
	}

	public void onCancel( DialogInterface dialog )
	{
		dialog.dismiss();
	}
}
