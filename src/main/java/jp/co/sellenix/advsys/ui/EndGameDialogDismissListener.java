/*
 * Dismiss handler for the end-game dialog. However the dialog closes, it clears the frame's dialog
 * reference and purchaseError, releases the UI state and finishes the engine's activity.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

import jp.co.sellenix.androidlib.EngineCore;

class EndGameDialogDismissListener implements
		DialogInterface.OnDismissListener
{
	/** 親 */
	final EndGameDialogRunner owner;

	EndGameDialogDismissListener( EndGameDialogRunner owner )
	{
		this.owner = owner;
	}

	public void onDismiss( DialogInterface dialog )
	{
		owner.owner.dialog = null;
		owner.owner.purchaseError = false;
		EngineCore.setUiState( false );
		EngineCore.activity.finish();
	}
}
