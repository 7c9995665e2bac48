/*
 * Shows the non-cancelable in_game_billing_warning dialog with proceed and back buttons, replacing
 * any dialog held in BillingCheckEvent.billDialog. Proceeding sets done to true and going back
 * sets it to false. AlertDialog dismisses itself after the click handler, so
 * PurchaseWarningDismissListener sees the recorded choice and returns to the game only when done
 * is false.
 */
package jp.co.sellenix.grisaia.billing;

import android.app.AlertDialog;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.gr1.R;

/**
 * 決済画面の前に 注意ダイアログを表示
 *
 */
class PurchaseWarningDialog implements Runnable{
	BillingCheckEvent owner;
	PurchaseWarningDialog(BillingCheckEvent o){ owner = o; }

    @Override
    public void run() {
    	if (BillingCheckEvent.billDialog != null) {
    		BillingCheckEvent.billDialog.dismiss();
    		BillingCheckEvent.billDialog = null;        	// 確実にダイアログをクリア
    	}
        BillingCheckEvent.billDialog = new AlertDialog.Builder(EngineCore.activity)   			// ダイアログを生成
        .setMessage(EngineCore.context.getResources().getText(R.string.in_game_billing_warning))
        .setCancelable(false)
        .setPositiveButton("購入画面に進む", new EnterPurchaseClickListener(this))
        .setNegativeButton("１画面前へ戻る", new ReturnToScreenClickListener(this))
        .create();
		BillingCheckEvent.billDialog.setOnDismissListener(new PurchaseWarningDismissListener(this));
		BillingCheckEvent.billDialog.show();
    }
}
