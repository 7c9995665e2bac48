/*
 * Empty cancel listener owned by a ShowExitDialogTask; cancelling the pause dialog changes no
 * shared state here.
 */
package jp.co.sellenix.grisaia.billing;

import android.content.DialogInterface;

class PauseDialogCancelListener implements DialogInterface.OnCancelListener {
	final ShowExitDialogTask owner;
	PauseDialogCancelListener(ShowExitDialogTask paramShowExitDialogTask) {
		this.owner = paramShowExitDialogTask;
	}
      
    public void onCancel(DialogInterface paramDialogInterface)
    {
    }
}
