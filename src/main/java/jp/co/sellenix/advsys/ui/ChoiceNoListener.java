/*
 * Handler for the 'No' button of the system-data choice dialog. It releases the UI state, marks
 * system data as aborted with saving disallowed, then finishes the engine's activity.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

import jp.co.sellenix.androidlib.EngineCore;

class ChoiceNoListener implements
		DialogInterface.OnClickListener
{
	/** 親を保存 */
	final ChoiceDialogRunner owner;

	ChoiceNoListener( ChoiceDialogRunner owner )
	{
		this.owner = owner;
	}

	/* "いいえ" */
	public void onClick( DialogInterface dialog, int sumthin )
	{
		EngineCore.setUiState( false );
		dialog.dismiss();
		owner.owner.sysDataAborted = true;
		owner.owner.saveAllowed = false;
		EngineCore.activity.finish();
	}

}
