/*
 * Handler for the 'Yes' button of the suspend dialog. It closes the dialog and releases the UI
 * state, leaving the suspend data in place.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

import jp.co.sellenix.androidlib.EngineCore;

class ExitOkListener implements
		DialogInterface.OnClickListener
{
	/** 親を保存 */
	final ExitDialogRunner owner;

	ExitOkListener( ExitDialogRunner owner )
	{
		this.owner = owner;
	}

	/* "はい" */
	public void onClick( DialogInterface dialog, int which )
	{
		dialog.dismiss();
		EngineCore.setUiState( false );
	}
}
