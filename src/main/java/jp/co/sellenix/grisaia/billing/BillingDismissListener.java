/*
 * Runs when the dialog it is attached to closes: it resets the shared waiting flag and drops the
 * billDialog reference, so a later dialog starts from null.
 */
package jp.co.sellenix.grisaia.billing;

import android.content.DialogInterface;

/**
 * 
 * ダイアログ終了処理
 *
 */
class BillingDismissListener implements DialogInterface.OnDismissListener{
    ExitDialogRunnable owner;
    BillingDismissListener(ExitDialogRunnable o){ owner = o; }
    @Override
    public void onDismiss(DialogInterface dialog) {
		BillingCheckEvent.waiting = false;
		BillingCheckEvent.billDialog = null;                        // ダイアログをクリア
    }
}
