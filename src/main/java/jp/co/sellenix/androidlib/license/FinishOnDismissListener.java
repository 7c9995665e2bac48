/*
 * Dismiss listener for the license result dialog. When it closes, the activity's alertDialog
 * reference is cleared and the activity finishes.
 */
package jp.co.sellenix.androidlib.license;

import android.content.DialogInterface;

class FinishOnDismissListener implements DialogInterface.OnDismissListener {
    
    final ShowResultDialogRunnable parent;
    
    FinishOnDismissListener(ShowResultDialogRunnable owner){
        parent = owner;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
    	parent.thread.thiz.alertDialog = null;
    	
        // ダイアログが閉じられたらFinishする
        parent.thread.thiz.activity.finish();
    }
}
