/*
 * Stops and restarts the AdvActivity main task, then shows the non-cancelable
 * in_game_billing_start notice with one acknowledge button, replacing any dialog held in
 * BillingCheckEvent.billDialog. Its button listener StartOkClickListener does nothing itself, so
 * the click just closes the dialog and DialogDismissListener receives the dismissal.
 */
package jp.co.sellenix.grisaia.billing;

import android.app.AlertDialog;

import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.gr1.R;

/**
 * ゲーム中の課金開始ダイアログ
 * ポジティブボタンのみのダイアログ
 *
 */
class InGameBillingStartDialog implements Runnable{
	BillingCheckEvent owner;
	InGameBillingStartDialog(BillingCheckEvent o){ owner = o; }
    @Override
    public void run() {
    	((AdvActivity)EngineCore.activity).stopMainTask(); //一旦隠す
    	// and shown again, re-set by its task: state 9 waits for it to be visible
    	((AdvActivity)EngineCore.activity).startMainTask();
    	if (BillingCheckEvent.billDialog != null) {
    		BillingCheckEvent.billDialog.dismiss();
    	}
    	BillingCheckEvent.billDialog = null;
        BillingCheckEvent.billDialog = new AlertDialog.Builder(EngineCore.activity)             // ダイアログを生成
        .setMessage(EngineCore.context.getResources().getText(R.string.in_game_billing_start))
        .setCancelable(false)
        .setPositiveButton("了解", new StartOkClickListener(this))
        .create();
		// With setCancelable(false) the back key and outside touches cannot close it, so the
		// dismissal comes from the button or from another runnable dismissing billDialog.
		BillingCheckEvent.billDialog.setOnDismissListener(new DialogDismissListener(this));
		BillingCheckEvent.billDialog.show();
    }
}
