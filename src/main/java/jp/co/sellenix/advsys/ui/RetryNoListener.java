/*
 * Handler for the 'Cancel' button of the retry dialog. It releases the UI state, closes the
 * dialog, and sets sysDataRetry to false and sysDataAborted to true on the frame.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

import jp.co.sellenix.androidlib.EngineCore;

class RetryNoListener implements DialogInterface.OnClickListener
{
	/** 親を保存 */
	final RetryDialogRunner owner;

	RetryNoListener( RetryDialogRunner owner )
	{
		this.owner = owner;
	}

	/* "キャンセル" */
	public void onClick( DialogInterface dialog, int sumthin )
	{
		EngineCore.setUiState( false );
		dialog.dismiss();
		// リトライ
		owner.owner.sysDataRetry = false;
		owner.owner.sysDataAborted = true;
	}
}
