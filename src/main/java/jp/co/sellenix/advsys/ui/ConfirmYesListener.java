/*
 * Handler for the 'Yes' button of the confirm dialog. It closes the dialog, releases the UI state
 * and sets stopRequested on the TaskAdvSysFrame that started the dialog.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

import jp.co.sellenix.androidlib.EngineCore;

class ConfirmYesListener implements
		DialogInterface.OnClickListener
{
	/** 親を保存 */
	final ConfirmDialogRunner owner;

	ConfirmYesListener( ConfirmDialogRunner owner )
	{
		this.owner = owner;
	}

	/* "はい" */
	public void onClick( DialogInterface dialog, int sumthin )
	{
		dialog.dismiss();
		EngineCore.setUiState( false );
		owner.owner.stopRequested = true;
	}
}
