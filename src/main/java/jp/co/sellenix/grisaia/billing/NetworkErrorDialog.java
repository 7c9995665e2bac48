/*
 * Shows a non-cancelable retry dialog after a communication error, replacing any dialog held in
 * BillingCheckEvent.billDialog. Retry sets done to true and the return button sets it to false.
 * AlertDialog runs the click handler before it dismisses itself, so NetworkErrorDismissListener
 * reads done only after the choice is recorded, and it goes back to the game only when done is
 * false.
 */
package jp.co.sellenix.grisaia.billing;

import android.app.AlertDialog;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.gr1.R;

/**
 * 通信エラーなどが発生時 リトライするかどうかのダイアログを表示
 *
 */
class NetworkErrorDialog implements Runnable{
	BillingCheckEvent owner;
	NetworkErrorDialog(BillingCheckEvent o){ owner = o; }
    @Override
    public void run() {
    	if (BillingCheckEvent.billDialog != null) {
    		BillingCheckEvent.billDialog.dismiss();
    		BillingCheckEvent.billDialog = null;        // 確実にダイアログをクリア
    	}
        BillingCheckEvent.billDialog = new AlertDialog.Builder(EngineCore.activity)             // ダイアログを生成
        .setMessage((String) EngineCore.context.getResources().getText(R.string.in_game_billing_network_error))
        .setCancelable(false)
        .setPositiveButton("リトライ", new RetryClickListener(this))
        .setNegativeButton("１画面前へ戻る", new ReturnClickListener(this))
        .create();
		BillingCheckEvent.billDialog.setOnDismissListener(new NetworkErrorDismissListener(this));
		BillingCheckEvent.billDialog.show();
    }
}
