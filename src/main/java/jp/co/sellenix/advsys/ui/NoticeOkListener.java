/*
 * Handler for the notice dialog's OK button with an empty body; the dialog simply closes and its
 * dismiss listener runs.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

class NoticeOkListener implements
		DialogInterface.OnClickListener
{
	/** 親 */
	final NoticeDialogRunner owner;

	NoticeOkListener( NoticeDialogRunner owner )
	{
		this.owner = owner;
	}

	public void onClick( DialogInterface dialog, int which )
	{
	}
}
