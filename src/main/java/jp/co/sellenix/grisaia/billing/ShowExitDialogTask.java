/*
 * Posted by state 4 of BillingCheckEvent.onFinish: replaces any open billDialog with a
 * non-cancelable yes/no dialog. Yes sets done through ExitConfirmListener, while no, cancel and
 * dismiss go to the pause dialog listeners.
 */
package jp.co.sellenix.grisaia.billing;

import android.app.AlertDialog;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.gr1.R;

class ShowExitDialogTask implements Runnable {
   final BillingCheckEvent owner;
   
   ShowExitDialogTask(BillingCheckEvent owner){
      this.owner = owner;
   }

   @Override
   public void run(){
      // Keeping a single billDialog lets DismissDialogTask close whichever dialog is current.
      if(BillingCheckEvent.billDialog != null){
         BillingCheckEvent.billDialog.dismiss();
         BillingCheckEvent.billDialog = null;
      }
      
      BillingCheckEvent.billDialog = new AlertDialog.Builder(EngineCore.activity).setMessage(EngineCore.context.getResources().getText(R.string.in_game_billing_exit2)).setCancelable(false).setPositiveButton("はい", new ExitConfirmListener(this)).setNegativeButton("いいえ", new PauseDialogClickListener(this)).setOnCancelListener(new PauseDialogCancelListener(this)).create();
      BillingCheckEvent.billDialog.setOnDismissListener(new PauseDialogDismissListener(this));
      BillingCheckEvent.billDialog.show();
      
      return;
   }
}
