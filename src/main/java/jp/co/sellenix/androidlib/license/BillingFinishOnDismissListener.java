/*
 * Dismiss listener for the billing result dialog: when that dialog closes, it clears the
 * activity's alertDialog reference and then finishes the activity.
 */
package jp.co.sellenix.androidlib.license;

import android.content.DialogInterface;

class BillingFinishOnDismissListener implements DialogInterface.OnDismissListener {
    
    final ShowResultDialogRunnable parent;
    
    BillingFinishOnDismissListener(ShowResultDialogRunnable owner){
        parent = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    	parent.thread.thiz.alertDialog = null;
        // ダイアログが閉じられたらFinishする
        parent.thread.thiz.activity.finish();
    }
}
