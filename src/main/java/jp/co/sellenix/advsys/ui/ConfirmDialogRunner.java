/*
 * Runnable that builds and shows a yes/no confirmation dialog, using texts from AppResources.
 * ConfirmYesListener then sets stopRequested on the TaskAdvSysFrame owner, while ConfirmNoListener
 * finishes the activity.
 */
package jp.co.sellenix.advsys.ui;

import android.app.AlertDialog;
import android.content.res.Resources;

import jp.co.sellenix.androidlib.AppResources;
import jp.co.sellenix.androidlib.EngineCore;

class ConfirmDialogRunner implements Runnable
{
	/** 親 */
	final TaskAdvSysFrame owner;

	ConfirmDialogRunner( TaskAdvSysFrame owner )
	{
		this.owner = owner;
	}

	public void run()
	{

		final Resources r = EngineCore.context.getResources();

		final AlertDialog.Builder alert = new AlertDialog.Builder(
				EngineCore.activity );

		// タイトルを設定
		alert.setTitle( r.getText( AppResources.CONFIRM_TITLE ).toString() );
		alert.setMessage( r.getText( AppResources.CONFIRM_MESSAGE )
				.toString() );
		alert.setPositiveButton( "はい", new ConfirmYesListener( this ) );
		alert.setNegativeButton( "いいえ", new ConfirmNoListener( this ) );
		// With cancel turned off, Back does not close the dialog, so one of the two buttons must
		// be pressed.
		alert.setCancelable( false );
		alert.show();
	}
}
