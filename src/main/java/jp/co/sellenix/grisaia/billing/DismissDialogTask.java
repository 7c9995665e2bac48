/*
 * Posted from BillingCheckEvent.onInit: dismisses whichever shared dialogs are open, nulls both
 * static references, then stops the activity's main task.
 */
package jp.co.sellenix.grisaia.billing;

import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.androidlib.EngineCore;

class DismissDialogTask implements Runnable {
   final BillingCheckEvent owner;
   
   DismissDialogTask(BillingCheckEvent owner){
      this.owner = owner;
   }

   @Override
   public void run(){
      if(BillingCheckEvent.cancelDialog != null){
         BillingCheckEvent.cancelDialog.dismiss();
      }
      
      BillingCheckEvent.cancelDialog = null;
      if(BillingCheckEvent.billDialog != null){
         BillingCheckEvent.billDialog.dismiss();
      }
      
      BillingCheckEvent.billDialog = null;
      AdvActivity activity = (AdvActivity)EngineCore.activity;
      activity.stopMainTask();
      
      return;
   }
}
