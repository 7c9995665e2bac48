package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;

class CallbackClickListener implements DialogInterface.OnClickListener
{
	
	/** 親 */
	final AdvActivity owner;
	
	CallbackClickListener( AdvActivity activity )
	{
		this.owner = activity;
	}
	
	/**
	 * Every button forwards to the activity's resumePendingTask, whichever one was pressed.
	 */
	public void onClick( DialogInterface dialog, int which )
	{
		owner.resumePendingTask();
	}

}
