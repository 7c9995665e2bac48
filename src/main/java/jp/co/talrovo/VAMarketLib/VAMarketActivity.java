/*
 * Base activity whose subclasses must also implement AuthListener. onCreate keeps the saved bundle
 * and resets usingDelegate. After that, dialog creation and preparation, pause and resume go
 * either to the DialogHost delegate or to overridable fallback hooks. Stop and destroy run their
 * fallbacks only when usingDelegate is true.
 */
package jp.co.talrovo.VAMarketLib;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import jp.co.talrovo.VAMarketLib.auth.AuthListener;
import jp.co.talrovo.VAMarketLib.auth.DialogHost;

/**
 * Lifecycle and dialog callbacks go to the delegate while usingDelegate is false and a delegate is
 * set, and to the *Fallback hooks otherwise.
 */
public abstract class VAMarketActivity extends Activity implements AuthListener {

    /**
     * Reset to false in onCreate; while it is false and a delegate is present, callbacks take the
     * delegate path.
     */
    private boolean usingDelegate=false;
    private DialogHost delegate=null;
    /**
     * Holds the bundle passed to onCreate, which is null when the activity starts without saved
     * state.
     */
    private Bundle savedBundle=null;

    // フォールバック（ダミー）
    public Dialog createDialogFallback(int id,Bundle args){
        return null;
    }

    public void prepareDialogFallback(int id,Dialog dialog,Bundle args){
    }
    
    protected void resumeFallback(){
    }

    protected void pauseFallback(){
    }

    protected void stopFallback(){
    }

    protected void destroyFallback(){
    }

    @Override 
    protected void onCreate(Bundle savedBundle){
        super.onCreate(savedBundle);
        this.savedBundle=savedBundle;
        usingDelegate=false;
    }

    @Override
    public Dialog onCreateDialog(int id,Bundle args) {
        Dialog result=null;
        if (!usingDelegate && delegate != null){
            result=delegate.createDialog(id,args);
        }else{
            result=createDialogFallback(id,args);
        }
        return result;
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Unlike pause and resume, this fallback runs only when usingDelegate is true, not merely
        // when no delegate is set. The delegate is then released.
        if (usingDelegate) destroyFallback();
        delegate=null;
    }

    @Override
    protected void onPause(){
        super.onPause();
        if (!usingDelegate && delegate != null){
            delegate.pause();
        }else{
            pauseFallback();
        }
    }

    @Override
    public void onPrepareDialog(int id,Dialog dialog,Bundle args){
        if (!usingDelegate && delegate != null){
            delegate.prepareDialog(id,dialog,args);
        }else{
            prepareDialogFallback(id,dialog,args);
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        if (!usingDelegate && delegate != null){
            // On resume the delegate is asked to dismiss rather than to resume.
            delegate.dismiss();      
        }else{
            resumeFallback();      
        }
    }

    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    protected void onStop(){
        super.onStop();
        if (usingDelegate) stopFallback();
    }

}
