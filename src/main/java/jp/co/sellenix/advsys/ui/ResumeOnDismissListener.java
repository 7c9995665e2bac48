/*
 * Dismiss handler that calls EngineCore.setUiState(false) whenever the dialog it is attached to
 * closes, by any route.
 */
package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

import jp.co.sellenix.androidlib.EngineCore;

class ResumeOnDismissListener implements DialogInterface.OnDismissListener
{
	/** 親 */
	final AdvActivity owner;

	ResumeOnDismissListener( AdvActivity activity )
	{		
		this.owner = activity;
	}

	public void onDismiss( DialogInterface dialog )
	{
		EngineCore.setUiState( false );
	}
}
