/*
 * Handler for the 'No' button of the suspend dialog. It releases the UI state, deletes and resets
 * stored suspend data, then closes the dialog, which triggers ExitDismissListener.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

import jp.co.sellenix.androidlib.EngineCore;

import jp.co.sellenix.advsys.backup.SaveDataManager;

class ExitCancelListener implements
		DialogInterface.OnClickListener
{
	/** 親を保存 */
	final ExitDialogRunner owner;

	ExitCancelListener( ExitDialogRunner owner )
	{
		this.owner = owner;
	}

	/* "いいえ" */
	public void onClick( DialogInterface dialog, int which )
	{
		EngineCore.setUiState( false );
		SaveDataManager.deleteSuspendData();
		SaveDataManager.resetSuspendData();
		dialog.dismiss();
	}
}
