/*
 * Click handler for the support button of the billing result dialog. It opens the string from the
 * billing object's getUrl() with an ACTION_VIEW intent, started from the checker activity that it
 * reaches through the parent runnable's thread.
 */
package jp.co.sellenix.androidlib.license;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class BillingSupportListener implements DialogInterface.OnClickListener {
    
    final ShowResultDialogRunnable parent;
    
    BillingSupportListener(ShowResultDialogRunnable owner){
        parent = owner;
    }
    
    @Override
    public void onClick(android.content.DialogInterface dialog,
            int whichButton) {
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse(parent.thread.thiz.billing.getUrl()));
        parent.thread.thiz.activity.startActivity(webIntent);
    }
}
