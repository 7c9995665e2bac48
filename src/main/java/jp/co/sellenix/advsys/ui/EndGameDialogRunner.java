/*
 * Runnable that shows a non-cancelable end-game dialog whose message comes from the activity's
 * billing object. The dialog is kept in the frame's dialog field, where the OK and dismiss
 * listeners reach it.
 */
package jp.co.sellenix.advsys.ui;

import android.app.AlertDialog;
import android.content.res.Resources;

import jp.co.sellenix.androidlib.AppResources;
import jp.co.sellenix.androidlib.EngineCore;

class EndGameDialogRunner implements Runnable
{
	/** 親 */
	final TaskAdvSysFrame owner;

	EndGameDialogRunner( TaskAdvSysFrame owner )
	{
		this.owner = owner;
	}

	public void run()
	{
		// A dialog already held by the frame is dismissed and dropped first, and purchaseError is
		// set to true.
		if ( owner.dialog != null )
		{
			owner.dialog.dismiss();
			owner.dialog = null;
			owner.purchaseError = true;
		}
		final Resources r = EngineCore.context.getResources();

		final AlertDialog.Builder builder = new AlertDialog.Builder(
				EngineCore.activity );
		builder.setTitle( r.getText( AppResources.TERMINATE_TITLE ).toString() ); // タイトル
		builder.setMessage( EngineCore.activity.billing.getMessage() ); // 内容
		builder.setPositiveButton( "終了", new EndGameDialogOkListener( this ) );
		builder.setCancelable( false ); // キャンセル不可

		// Built with create() rather than show(), so the dismiss listener is attached before the
		// dialog appears.
		owner.dialog = builder.create();
		owner.dialog.setOnDismissListener( new EndGameDialogDismissListener(
				this ) );
		owner.dialog.show();
	}
}
