/*
 * Yes-button handler of the exit dialog; it only sets BillingCheckEvent.done, which states 5 and 7
 * of onFinish read once waiting turns false.
 */
package jp.co.sellenix.grisaia.billing;

import android.content.DialogInterface;

class ExitConfirmListener implements DialogInterface.OnClickListener {
   final ShowExitDialogTask owner;
   
   ExitConfirmListener(ShowExitDialogTask owner){
      this.owner = owner;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      BillingCheckEvent.done = true;
      
      return;
   }
}
