/*
 * Handles confirming the storage choice by copying the selector's selected index into
 * selectedIndex and raising flagCancelled and flagFailed, the same two flags set when only one
 * storage exists.
 */
package jp.co.sellenix.androidlib.download;

import android.content.DialogInterface;

class SelectionConfirmListener implements DialogInterface.OnClickListener
{
	final DeleteDialog owner;
	
	SelectionConfirmListener(DeleteDialog parent)
	{
		owner = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		owner.selectedIndex = owner.selector.getSelectedIndex();
		owner.flagCancelled = true;
		owner.flagFailed = true;
	}
}
