/*
 * Runnable that shows a non-cancelable retry/cancel dialog about system data and sets the UI state
 * to true. Each button handler sets the UI state back to false and records the choice on the
 * frame.
 */
package jp.co.sellenix.advsys.ui;

import android.app.AlertDialog;
import android.content.res.Resources;

import jp.co.sellenix.androidlib.AppResources;
import jp.co.sellenix.androidlib.EngineCore;

class RetryDialogRunner implements Runnable
{
	/** 親 */
	final TaskAdvSysFrame owner;

	RetryDialogRunner( TaskAdvSysFrame owner )
	{
		this.owner = owner;
	}

	public void run()
	{
		final Resources r = EngineCore.context.getResources();
		final AlertDialog.Builder alert = new AlertDialog.Builder(
				EngineCore.activity );

		// タイトルを設定
		alert.setTitle( r.getText( AppResources.SYS_DATA_TITLE ).toString() );
		alert.setMessage( r.getText( AppResources.SYS_DATA_RETRY_MESSAGE )
				.toString() );
		alert.setPositiveButton( "リトライ", new RetryYesListener( this ) );
		alert.setNegativeButton( "キャンセル", new RetryNoListener( this ) );
		alert.setCancelable( false );
		alert.show();
		// This call comes after show(), so the UI state is true while the dialog is waiting for a
		// button.
		EngineCore.setUiState( true );
	}
}
