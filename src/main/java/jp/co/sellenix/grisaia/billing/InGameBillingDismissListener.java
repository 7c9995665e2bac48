/*
 * Dismiss listener of InGameBillingDialog: it clears the shared waiting flag and billDialog
 * reference, then posts an empty message through EngineCore.
 */
package jp.co.sellenix.grisaia.billing;

import android.content.DialogInterface;

import jp.co.sellenix.androidlib.EngineCore;

/**
 * ダイアログクローズ動作
 *
 */
class InGameBillingDismissListener implements DialogInterface.OnDismissListener{
	InGameBillingDialog owner;
	InGameBillingDismissListener(InGameBillingDialog o){ owner = o; }
	@Override
	public void onDismiss(DialogInterface dialog) {
		BillingCheckEvent.waiting = false;						// ダイアログを出す動作をクリアする
		BillingCheckEvent.billDialog = null;                        // ダイアログをクリア
		// Posted after both fields are cleared, so whatever handles the message finds no pending
		// dialog recorded.
		EngineCore.postEmptyMessage(99);
    }
}
