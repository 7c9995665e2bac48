/*
 * Click handler for the pause dialog owned by a ShowExitDialogTask; whichever button is pressed,
 * it clears BillingCheckEvent.done.
 */
package jp.co.sellenix.grisaia.billing;

import android.content.DialogInterface;

class PauseDialogClickListener implements DialogInterface.OnClickListener {
	final ShowExitDialogTask owner;
	PauseDialogClickListener(ShowExitDialogTask paramShowExitDialogTask) {
		this.owner = paramShowExitDialogTask;
	}
      
    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        BillingCheckEvent.done = false;
        return;
    }
}
