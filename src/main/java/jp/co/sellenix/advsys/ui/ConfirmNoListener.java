/*
 * Handler for the 'No' button of the confirm dialog. It releases the UI state, closes the dialog
 * and finishes the engine's activity, leaving the frame's flags untouched.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

import jp.co.sellenix.androidlib.EngineCore;

class ConfirmNoListener implements
		DialogInterface.OnClickListener
{
	/** 親を保存 */
	final ConfirmDialogRunner owner;

	ConfirmNoListener( ConfirmDialogRunner owner )
	{
		this.owner = owner;
	}

	/* "いいえ" */
	public void onClick( DialogInterface dialog, int sumthin )
	{
		EngineCore.setUiState( false );
		dialog.dismiss();
		EngineCore.activity.finish();
	}

}
