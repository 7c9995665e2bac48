/*
 * Closing logic of the purchase warning dialog, matching the network error case: when done is
 * false it stops the main task under a visible overlay and, with an engine at billStep 0, unlocks
 * input and sends TRIGGER_END. Whatever the choice, it clears waiting and billDialog.
 */
package jp.co.sellenix.grisaia.billing;

import android.content.DialogInterface;
import android.view.View;

import jp.co.sellenix.advsys.AdvEngine;
import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.androidlib.EngineCore;

class PurchaseWarningDismissListener implements DialogInterface.OnDismissListener{
	PurchaseWarningDialog owner;
	PurchaseWarningDismissListener(PurchaseWarningDialog o){ owner = o; }
	@Override
	public void onDismiss(DialogInterface dialog) {
		// If another runnable dismissed the dialog, no button ran and done keeps its earlier
		// value.
		if(BillingCheckEvent.done == false) {
			if(owner.owner.overlay != null && owner.owner.overlay.getVisibility()==View.VISIBLE){
				//自動では閉じない。 アプリ側は DIALOGスクリーンなのでDIALOG出現操作を打ち消す
				((AdvActivity)EngineCore.activity).stopMainTask();
			}
			AdvEngine advEngine = owner.owner.getEngine();
			if (advEngine != null && BillingCheckEvent.billStep == 0 ) {
				advEngine.getInput().setLocked(false);
				advEngine.sendTrigger(AdvEngine.TRIGGER_END);
			}
		}
		BillingCheckEvent.waiting = false;						// ダイアログを出す動作をクリアする
		BillingCheckEvent.billDialog = null;                        		// ダイアログをクリア
    }
}
