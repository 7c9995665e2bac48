/*
 * Click handler for the support button of the license result dialog. It opens the checker's
 * getInfo() string with an ACTION_VIEW intent. ShowResultDialogRunnable adds this button only when
 * that string is non-empty.
 */
package jp.co.sellenix.androidlib.license;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class CheckerSupportListener implements DialogInterface.OnClickListener {
    
    final ShowResultDialogRunnable parent;
    
    CheckerSupportListener(ShowResultDialogRunnable owner){
        parent = owner;
    }
    
    @Override
    public void onClick(android.content.DialogInterface dialog,
            int whichButton) {
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse(parent.thread.thiz.licenseChecker.getInfo()));
        parent.thread.thiz.activity.startActivity(webIntent);
    }
}
