/*
 * Click handler of the convenience-store button wired by WebButtonSetup. It builds a
 * non-cancelable yes/no dialog with the check_openbrowser message and stores it in
 * BillingCheckEvent.cancelDialog. Yes opens billsupport_url through BillSupportClickListener, no
 * only closes the dialog, and DialogClearDismissListener nulls the field on every dismissal.
 */
package jp.co.sellenix.grisaia.billing;

import android.app.AlertDialog;
import android.view.View;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.gr1.R;

/**
 * 
 * 「ｺﾝﾋﾞﾆで支払う」を選択したときの クリックリスナー
 *
 */
class OpenBrowserClickListener implements View.OnClickListener{

	WebButtonSetup owner;
	OpenBrowserClickListener(WebButtonSetup o){ owner = o;}

	/**
	 * コンビニに支払い案内ページを開くのでブラウザ開くが確認ダイアログ を表示
	 */
	@Override
	public void onClick(View v) {
		BillingCheckEvent.cancelDialog = new AlertDialog.Builder(EngineCore.activity)
        .setMessage(EngineCore.context.getResources().getText(R.string.check_openbrowser))
        .setCancelable(false)
        .setPositiveButton("はい", new BillSupportClickListener(this))
        .setNegativeButton("いいえ", new DialogCancelClickListener(this))
        .create();
		BillingCheckEvent.cancelDialog.setOnDismissListener(new DialogClearDismissListener(this));
        BillingCheckEvent.cancelDialog.show();
	}
}
