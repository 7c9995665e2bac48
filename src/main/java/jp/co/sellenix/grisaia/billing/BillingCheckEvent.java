/*
 * Runs the in-game purchase check for one product as an engine event. getInstance resets per-run
 * state and sends the start trigger. onFinish reads the product from slot data and leaves at once
 * when its response code marks it unavailable. Otherwise it shows an overlay and steps a state
 * machine that posts dialogs to EngineCore.handler. The event loop and those dialog tasks share
 * the static fields, chiefly waiting, done, message and the point values, so a dialog's listeners
 * steer the loop by changing them. onInit tears the overlay down and unlocks input.
 */
package jp.co.sellenix.grisaia.billing;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import jp.co.sellenix.advsys.AdvEngine;
import jp.co.sellenix.advsys.backup.SaveDataManager;
import jp.co.sellenix.advsys.event.BaseEvent;
import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.billing.BillItem;
import jp.co.sellenix.androidlib.billing.CheckBillBase;
import jp.co.sellenix.androidlib.util.LogUtil;
import jp.co.sellenix.gr1.R;
import jp.co.sellenix.grisaia.GrisaiaActivity;

public class BillingCheckEvent extends BaseEvent {
   /**
    * Index into the product id and name tables, taken from slot data on the first onFinish call of
    * an instance, or 1 when there is none.
    */
   static int billId;
   /**
    * When 1, cancelling a dialog in state 1 sets slotData[2] to 1 and ends the loop.
    */
   static int billStep;
   /**
    * Dialog handshake: onFinish sets waiting and done, posts a dialog, and yields until waiting
    * turns false; done then says whether the dialog was confirmed.
    */
   public static boolean waiting;
   public static boolean done;
   public static boolean ready;
   public static boolean noRetry;
   public static AlertDialog billDialog;
   public static AlertDialog cancelDialog;
   public static String message;
   public static boolean hasPrice;
   public static int pointBalance;
   public static int requiredPoints;
   /**
    * State taken after a cancelled dialog in state 1. Its initial 99 matches no case, so the loop
    * then only yields until it is stopped or billStep ends it.
    */
   public static char resumeState;
   View overlay;
   int state;
   boolean started;
   boolean checked;

   /**
    * Only the two codes for which updateButton disables the button are unavailable; every other
    * code, unknown ones included, counts as available.
    */
   static public final boolean isAvailable(int code) {
      int value;
      
      if(code == 285217352 || code == 285217896){
         value = 0;
      } else {
         value = 1;
      }
      
      return (value != 0);
   }

   public void bindView(View view) {
      if(view == null || EngineCore.activity == null){
         return;
      }
      
      ImageView button2 = (ImageView)view.findViewById(R.id.imageView1);

      Button button = (Button)view.findViewById(R.id.button1);
      int code = EngineCore.activity.billing.getResponseCode(GrisaiaActivity.productIds[billId]);
      updateButton(button, code, button2);
   }

   /**
    * Only those same two codes disable the button; every other code, 285217313 included, shows the
    * buy label and enables the button. The image view may be null.
    */
   public void updateButton(Button button, int code, ImageView imageview) {
      if(code == 285217352){
         if(imageview != null){
            imageview.setImageResource(R.drawable.billcontents_buyed);
         }
         
         button.setEnabled(false);
         button.setText("購入済み");

      } else if(code == 285217313){

         if(imageview != null){
            imageview.setImageResource(R.drawable.billcontents_icon);
         }
         
         button.setText("購入する");
         button.setEnabled(true);
         
      } else if(code == 285217896){
         if(imageview != null){
            imageview.setImageResource(R.drawable.billcontents_buyed);
         }
         
         button.setText("払い戻し済み");
         button.setEnabled(false);
         
      } else {
         if(imageview != null){
            imageview.setImageResource(R.drawable.billcontents_icon);
         }
         
         button.setText("購入する");
         button.setEnabled(true);
      }
      
      return;
   }

   /**
    * The event keeps no save data, and load accepts any buffer.
    */
   @Override
   public int saveSize(byte[] data) {
      return 0;
   }

   /**
    * onInit runs first so that an overlay or input lock left by an earlier run is cleared before
    * the per-run fields and shared statics are reset.
    */
   @Override
   public boolean getInstance() {
      onInit();
      this.started = false;
      this.checked = false;
      this.state = 0;
      message = new String();
      pointBalance = 0;
      requiredPoints = 350;
      noRetry = false;
      sendTrigger(AdvEngine.TRIGGER_START);
      setScreenMode(true, false);
      SaveDataManager.createSuspendData();
      return true;
   }

   /**
    * Dismissal is posted to EngineCore.handler, and overlay is cleared at once so a repeated
    * onInit posts it only once.
    */
   @Override
   public void onInit() {
      if(this.overlay != null){
         EngineCore.handler.post(new DismissDialogTask(this));
         this.overlay = null;
      }
      
      sendTrigger(AdvEngine.TRIGGER_END);
      setScreenMode(false, false);
      AdvEngine engine = getEngine();
      if(engine != null){
         engine.getInput().setLocked(false);
      }
      
      return;
   }

   @Override
   public boolean load(byte[] data) {
      return true;
   }

   /**
    * Each loop pass runs one state and then yields. The loop stops when canContinue fails, when
    * shouldStop reports true, or when a state sets breakFlag. Dialog states block in their own
    * yield loops until waiting clears.
    */
   @Override
   public void onFinish() {
      int code;
      CheckBillBase checkBill;
      int maxEntries;
      
      long downLoadSize;
      boolean expansionWarning;
      boolean downLoadAssets;

      int yieldCount;
      int breakFlag;

      System.gc();
      setActive(true);

      // Slot data is read only on the first call for this instance: slot 16 selects the product,
      // slot 17 the step, slot 0 is set to 3 and slot 2 is cleared.
      if(this.started == false){
         int[] slotData = getSlotData();
         if(slotData != null){
            slotData[0] = 3;
            billId = slotData[16];
            billStep = slotData[17];
            slotData[2] = 0;
         } else {
            billId = 1;
            billStep = 0;
         }
      

      LogUtil.info("Event81 CheckBill id[" + billId + "] sku[" + GrisaiaActivity.productIds[billId] + "]");
      this.started = true;
      }

      downLoadSize = 0;
      // expansionWarning is true when file 1 is already downloaded and otherwise prepareDownload's
      // result; a false value makes state 1 show the storage dialog before purchasing.
      downLoadAssets = AdvActivity.isFileDownloaded(1);
      if(downLoadAssets == false){
         expansionWarning = AdvActivity.prepareDownload(1);
         downLoadSize = AdvActivity.getFileSize(1);
      } else {
         expansionWarning = true;
      }
      
      LogUtil.info("Event81 DownLoad:" + downLoadAssets + " 空き容量警告:" + expansionWarning
            + " ダウンロードに必要な容量[" + downLoadSize + "]");
      
      checkBill = EngineCore.activity.billing;
      checkBill.setDebugMode(false);
      code = checkBill.getResponseCode(GrisaiaActivity.productIds[billId]);
      
      // A product with one of the two rejected codes ends the event here, with no overlay.
      if(isAvailable(code) == false){
         setActive(false);
         return;
      }
      
      
      message = EngineCore.activity.getText(GrisaiaActivity.productNameIds[billId]).toString();

      pointBalance = 0;
      requiredPoints = 350;
      noRetry = false;
      maxEntries = checkBill.getMaxEntries();
      hasPrice = false;

      // With two entries the point path is used. The message starts as the error text and changes
      // only when a balance is known and the item is valid. An item whose purchaseState is 350
      // gives its productId followed by 必要ポイント[ 350 ], and requiredPoints becomes 350. A balance
      // of -1 leaves hasPrice false.
      if(EngineCore.activity.billing != null && maxEntries == 2){

         checkBill.setDebugMode(true);
         message = "通信エラー";
         int balance = checkBill.getPendingCount();

         if(balance == -1){
            hasPrice = false;
         } else {
            pointBalance = balance;
            
            if(checkBill.isItemValid(GrisaiaActivity.productIds[billId])){
               BillItem item = checkBill.getBillItem(GrisaiaActivity.productIds[billId]);
               hasPrice = true;
               requiredPoints = item.purchaseState;
               
               message = item.productId+"  必要ポイント[ "+item.purchaseState+" ]";
            }
         }
      }
      
      LayoutInflater inflater;
      
      inflater = (LayoutInflater)EngineCore.activity.getSystemService("layout_inflater");
      this.overlay = inflater.inflate(R.layout.billone_contents_layout, null);
      this.overlay.setBackgroundColor(Color.argb(192, 16, 16, 16));
      this.overlay.setDrawingCacheEnabled(false);
      ((AdvActivity)EngineCore.activity).runTask(this.overlay, new ScreenRefresher(this));

      // WebButtonSetup receives maxEntries, the same value that chose the point path above.
      EngineCore.handler.post(new WebButtonSetup(this, maxEntries));
      
      if(shouldStop() != false){
         return;
      }
      
      if(this.checked == false){
         this.checked = true;
      }
      
      setActive(false);
      yieldCount = 0;
      breakFlag = 0;
      while(canContinue() != false){
         if(breakFlag != 0){
            break;
         }
         
         switch(this.state){
         // Any code that isAvailable accepts leads to state 1 and the two rejected codes lead to
         // state 2, while billing state 0x5070 goes straight to state 10.
         case 0:
            if(checkBill == null){
               break;
            }

            if(checkBill.getState() == 0x5070){
               this.state = 10;
               break;
            }
            
            code = checkBill.getResponseCode(GrisaiaActivity.productIds[billId]);
            if(code == 285246024){
               this.state = this.state + 1;
            } else if(isAvailable(code)){
               this.state = this.state + 1;
            } else {
               this.state = 2;
            }
            break;
         case 1:
            // On the point path with no price, a network error dialog comes first: confirming goes
            // to state 12 to fetch prices again, and cancelling goes to resumeState.
            if(EngineCore.activity.billing.getMaxEntries() == 2 && hasPrice == false){
               waiting = true;
               done = false;
               EngineCore.handler.post(new NetworkErrorDialog(this));
               while(waiting != false){
                  yieldNode();
                  if(shouldStop() != false){
                     break;
                  }
               
                  if(canContinue() == false){
                     break;
                  }
               }
               
               if(done == false){
                  this.state = resumeState;
                  
                  if(billStep == 1){
                     int[] slotData = getSlotData();
                     slotData[2] = 1;
                     breakFlag = 1;
                  }
                  break;
               }
               
               this.state = 12;
               break;
            }

            // Input stays locked from here until onInit unlocks it.
            checkBill.setDebugMode(false);
            AdvEngine engine = getEngine();
            if(engine != null){
               engine.sendTrigger(AdvEngine.TRIGGER_START);
               engine.getInput().setLocked(true);
            }
            
            waiting = true;
            done = false;
            EngineCore.handler.post(new PurchaseWarningDialog(this));
            
            while(waiting != false){
               yieldNode();
               if(shouldStop() != false){
                  break;
               }
            
               if(canContinue() == false){
                  break;
               }
            }
            
            if(done == false){
               this.state = resumeState;
               
               if(billStep == 1){
                  int[] slotData = getSlotData();
                  slotData[2] = 1;
                  breakFlag = 1;
               }
               break;
            }
            
            if(expansionWarning == false){
               waiting = true;
               done = false;
               EngineCore.handler.post(new StorageSizeDialog(this));
               
               while(waiting != false){
                  yieldNode();
                  if(shouldStop() != false){
                     break;
                  }
                  if(canContinue() == false){
                     break;
                  }
               }
               
               // Declining the storage dialog leaves the state at 1, so the next pass shows the
               // purchase warning again.
               if(done == false){
                  break;
               }
            }
            
            this.state = 11;
            break;
         case 2:
            // An overlay that turns INVISIBLE (4) while the UI is idle leads to the exit dialog in
            // state 4. If the code has become unavailable, state 3 replaces that in the same pass.
            if(noRetry != false){
               this.state = 12;
               break;
            }
            
            if(this.overlay != null){
               AdvActivity activity = (AdvActivity)EngineCore.activity;
               if(this.overlay.getVisibility() == 4 && EngineCore.isUiBusy() == false){
                  this.state = 4;
               }
            }
            
            code = checkBill.getResponseCode(GrisaiaActivity.productIds[billId]);
            
            if(isAvailable(code) == false){
               this.state = 3;
               break;
            }
            break;
         case 3:
            // Ends the loop at once when file 1 is already present; otherwise it waits for the
            // download dialog and then ends the loop.
            if(AdvActivity.isFileDownloaded(1) != false){
               breakFlag = 1;
               break;
            }
            
            AdvActivity.setSelectedIndex(1);
            waiting = true;
            EngineCore.handler.post(new DownloadDialogRunnable(this));
            
            while(waiting != false){
               yieldNode();
               if(shouldStop() != false){
                  break;
               }
               
               if(canContinue() == false){
                  break;
               }
            }
            breakFlag = 1;
            break;
         case 4:
            waiting = true;
            done = false;
            
            EngineCore.handler.post(new ShowExitDialogTask(this));
            this.state = this.state + 1;
            break;
         // Polls once per pass rather than blocking: after the exit dialog clears waiting,
         // confirming leads to state 11 and declining restarts at state 0.
         case 5:
            if(waiting == false){
               if(done != false){
                  this.state = 11;
               } else {
                  this.state = 0;
               }
            }
            break;
         case 6:
            waiting = true;
            done = false;
            EngineCore.handler.post(new ExitDialogRunnable(this));
            this.state = this.state + 1;
            break;
         case 7:
            // A confirmed dialog posts empty message 99 and stays in state 7; declining restarts
            // at state 0.
            if(waiting == false){
               if(done != false){
                  EngineCore.postEmptyMessage(99);
               } else {
                  this.state = 0;
               }
            }
            break;
         case 9:
            // Waits for the overlay to be VISIBLE (0) again, then returns to polling in state 2.
            if(this.overlay.getVisibility() == 0){
               this.state = 2;
            }
            break;
         case 10:
            waiting = true;
            done = false;
            EngineCore.handler.post(new InGameBillingDialog(this));
            while(waiting != false){
               yieldNode();
               if(shouldStop() != false){
                  break;
               }
               if(canContinue() == false){
                  break;
               }
            }
            breakFlag = 1;
            break;
         case 11:
            // waiting is cleared here instead of set, so the start dialog is not awaited; state 9
            // waits on the overlay instead.
            waiting = false;
            EngineCore.handler.post(new InGameBillingStartDialog(this));
            this.state = 9;
            break;
         case 12:
            // Refreshes the product text and point data the same way as the setup before the loop,
            // then returns to state 1. On the point path it also pushes the result through
            // ProductNameUpdater and resets noRetry, but only when a balance is known.
            message = EngineCore.activity.getText(GrisaiaActivity.productNameIds[billId]).toString();

            hasPrice = false;
            pointBalance = 0;
            requiredPoints = 350;
            
            if(EngineCore.activity.billing != null && maxEntries == 2){

               checkBill.setDebugMode(true);
               int balance = checkBill.getPendingCount();
               message = "通信エラー";
               
               if(balance == -1){
                  hasPrice = false;
               } else {
                  pointBalance = balance;
                  noRetry = false;
                  
                  if(checkBill.isItemValid(GrisaiaActivity.productIds[billId])){
                     BillItem item = checkBill.getBillItem(GrisaiaActivity.productIds[billId]);
                     hasPrice = true;
                     requiredPoints = item.purchaseState;
                     
                     message = item.productId+"  必要ポイント[ "+item.purchaseState+" ]";
                  }
               }
               
               EngineCore.handler.post(new ProductNameUpdater(this));
            }
            this.state = 1;
            break;
         }

         // Grows by orDefault(3) each pass and wraps to 0 before it could overflow.
         yieldCount = orDefault(3) + yieldCount;
         
         if(yieldCount > 0x7ffffffc){
            yieldCount = 0;
         }
         
         yieldNode();
         
         if(shouldStop() == false){
            continue;
         }
         
         breakFlag = 1;
      }
   }


   static {
      billId = 0;
      billStep = 0;
      waiting = false;
      done = false;
      ready = true;
      billDialog = null;
      cancelDialog = null;
      message = null;
      hasPrice = false;
      noRetry = false;
      resumeState = 99;
      pointBalance = 0;
      requiredPoints = 350;
   }
}
