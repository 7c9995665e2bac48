/*
 * Click handler for the OK button of the license result dialog. It does nothing itself; the
 * dialog's dismiss listener finishes the activity.
 */
package jp.co.sellenix.androidlib.license;

import android.content.DialogInterface;

class CheckerOkListener implements DialogInterface.OnClickListener {
    
    final ShowResultDialogRunnable parent;
    
    CheckerOkListener(ShowResultDialogRunnable owner){
        parent = owner;
    }
    
    @Override
    public void onClick(android.content.DialogInterface dialog,
            int whichButton) {
        // 何もしない
    }
}
