/*
 * Handler for the 'Yes' button of the system-data choice dialog. It closes the dialog, releases
 * the UI state and sets saveAllowed; sysDataAborted is set to true here as well.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

import jp.co.sellenix.androidlib.EngineCore;

class ChoiceYesListener implements
		DialogInterface.OnClickListener
{
	/** 親を保存 */
	final ChoiceDialogRunner owner;

	ChoiceYesListener( ChoiceDialogRunner owner )
	{
		this.owner = owner;
	}

	/* "はい" */
	public void onClick( DialogInterface dialog, int sumthin )
	{
		dialog.dismiss();
		EngineCore.setUiState( false );
		owner.owner.saveAllowed = true;
		owner.owner.sysDataAborted = true;
	}
}
