/*
 * Builds and shows the billing exit dialog and keeps it in the shared static
 * BillingCheckEvent.billDialog. The positive button sets BillingCheckEvent.done to true and the
 * negative button sets it to false.
 */
package jp.co.sellenix.grisaia.billing;

import android.app.AlertDialog;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.gr1.R;

class ExitDialogRunnable implements Runnable {
	final BillingCheckEvent owner;
	ExitDialogRunnable(BillingCheckEvent billingCheckEvent){
		owner = billingCheckEvent;
	}
	
	public void run(){
		
		// A dialog already held in the shared field is dismissed first, so only one is on screen
		// at a time.
		if (BillingCheckEvent.billDialog != null)
		{
			BillingCheckEvent.billDialog.dismiss();
			BillingCheckEvent.billDialog = null;
		}
		// setCancelable(false) stops the back key from closing the dialog, so the user has to pick
		// one of the two buttons.
		BillingCheckEvent.billDialog = new AlertDialog.Builder(EngineCore.activity).setMessage(EngineCore.context.getResources().getText(R.string.in_game_billing_exit)).setCancelable(false).setPositiveButton("中断終了", new ExitConfirmClickListener(this)).setNegativeButton("つづける", new ExitCancelClickListener(this)).setOnCancelListener(new ExitDialogCancelListener(this)).create();
		BillingCheckEvent.billDialog.setOnDismissListener(new BillingDismissListener(this));
		BillingCheckEvent.billDialog.show();
	}
}
