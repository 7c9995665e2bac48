/*
 * Runnable that shows a non-cancelable yes/no suspend dialog. 'Yes' goes to ExitOkListener, which
 * keeps the suspend data, and 'No' goes to ExitCancelListener, which discards it.
 */
package jp.co.sellenix.advsys.ui;

import android.app.AlertDialog;
import android.content.res.Resources;

import jp.co.sellenix.androidlib.AppResources;
import jp.co.sellenix.androidlib.EngineCore;

class ExitDialogRunner implements Runnable
{
	/** 親 */
	final TaskAdvSysFrame owner;

	ExitDialogRunner( TaskAdvSysFrame owner )
	{
		this.owner = owner;
	}

	public void run()
	{
		final Resources r = EngineCore.context.getResources();
		final AlertDialog.Builder alert = new AlertDialog.Builder(
				EngineCore.activity );

		// タイトルを設定
		alert.setTitle( r.getText( AppResources.SUSPEND_TITLE ).toString() );
		alert.setMessage( r.getText( AppResources.SUSPEND_MESSAGE ).toString() );
		alert.setPositiveButton( "はい", new ExitOkListener( this ) );
		alert.setNegativeButton( "いいえ", new ExitCancelListener( this ) );
		alert.setCancelable( false );
		final  AlertDialog dialog = alert.create();
		// The dismiss listener is set on the created dialog before show(), so waiting becomes
		// false after either button.
		dialog.setOnDismissListener( new ExitDismissListener(this) );
		// 表示
		dialog.show();
	}
}
