/*
 * Handler for the 'Retry' button of the retry dialog. It closes the dialog, releases the UI state,
 * and sets sysDataRetry and sysDataAborted to true on the frame.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

import jp.co.sellenix.androidlib.EngineCore;

class RetryYesListener implements DialogInterface.OnClickListener
{
	/** 親を保存 */
	final RetryDialogRunner owner;

	RetryYesListener( RetryDialogRunner owner )
	{
		this.owner = owner;
	}

	/* "リトライ" */
	public void onClick( DialogInterface dialog, int sumthin )
	{
		dialog.dismiss();
		EngineCore.setUiState( false );
		// リトライ
		owner.owner.sysDataRetry = true;
		owner.owner.sysDataAborted = true;
	}
}
