/*
 * Shows a non-cancelable dialog with the in_game_billing message and one acknowledge button, and
 * stores it in the shared BillingCheckEvent.billDialog. It builds on EngineCore.activity, so it
 * has to run on the UI thread. The button sets done through UnderstandClickListener, and
 * InGameBillingDismissListener then clears the shared state and posts empty message 99 through
 * EngineCore.
 */
package jp.co.sellenix.grisaia.billing;

import android.app.AlertDialog;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.gr1.R;

/**
 * ゲーム中の課金ダイアログ
 * インゲーム開始の画面ではポジティブボタンのみのダイアログ
 *
 */
class InGameBillingDialog implements Runnable{
	BillingCheckEvent owner;
	InGameBillingDialog(BillingCheckEvent o){ owner = o; }
    @Override
    public void run() {
    	// A dialog still held here is closed first, so the field refers to no stale dialog once
    	// the new one is stored.
    	if (BillingCheckEvent.billDialog != null) {
    		BillingCheckEvent.billDialog.dismiss();
    		BillingCheckEvent.billDialog = null;        // 確実にダイアログをクリア
    	}
        BillingCheckEvent.billDialog = new AlertDialog.Builder(EngineCore.activity)             // ダイアログを生成
        .setMessage(EngineCore.context.getResources().getText(R.string.in_game_billing))
        .setCancelable(false)
        .setPositiveButton("了解", new UnderstandClickListener(this))
        .create();
		BillingCheckEvent.billDialog.setOnDismissListener(new InGameBillingDismissListener(this));
		BillingCheckEvent.billDialog.show();
    }
}
