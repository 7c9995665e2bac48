/*
 * Runnable that builds and shows a yes/no dialog about system data, using title and message texts
 * from AppResources. ChoiceYesListener or ChoiceNoListener writes the choice back to the
 * TaskAdvSysFrame owner.
 */
package jp.co.sellenix.advsys.ui;

import android.app.AlertDialog;
import android.content.res.Resources;

import jp.co.sellenix.androidlib.AppResources;
import jp.co.sellenix.androidlib.EngineCore;

class ChoiceDialogRunner implements Runnable
{
	/** 親 */
	final TaskAdvSysFrame owner;

	ChoiceDialogRunner( TaskAdvSysFrame owner )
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
		alert.setMessage( r.getText( AppResources.SYS_DATA_CHOICE_MESSAGE )
				.toString() );
		alert.setPositiveButton( "はい", new ChoiceYesListener( this ) );
		alert.setNegativeButton( "いいえ", new ChoiceNoListener( this ) );
		// With cancel turned off, Back does not close the dialog, so the buttons are the way out.
		alert.setCancelable( false );
		alert.show();
	}
}
