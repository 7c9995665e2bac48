/*
 * Checker that contacts nothing. startCheck sleeps two seconds on its calling thread (the UI
 * thread, through RetryCheckRunnable), then sets STATE_ALLOWED. With forceFail true it sets
 * STATE_NOT_LICENSED and the resource message instead. Readiness checks pass once state reaches
 * STATE_SHOW_WARNING, every intent is accepted, and pause and stop hooks always run. checkPackage
 * adds debugLog notes about this checker, the CHECK_LICENSE permission and eventMode.
 */
package jp.co.sellenix.androidlib.license;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;

/**
 * ナルライセンスチェッカー(デバッグ用)のクラス
 */

public class NullLicenseChecker extends LicenseChecker {

	private boolean forceFail = false;	//!<　テスト用のチェック失敗を強制的に表明させる	
	
	/**
     * コンストラクタ パブリック
     */
    
    public NullLicenseChecker(Context context, boolean forceFail){    	
    	// super runs this class's checkPackage before forceFail is assigned; checkPackage does not
    	// read it.
    	super(context);
    	this.forceFail = forceFail;   	
    }

	/**
	 * ライセンスが認証されているかを問い合わせる
   	 */

    @Override
    protected boolean isLicensed(Activity activity, Bundle bundle) {
    
        // True for 30, 40 and 50, so a warning or a refusal also counts as a result for onCreate.
        return (state >= STATE_SHOW_WARNING) ? true : false;
    }    

	/**
	 * インテントの受理可否を確認する チェッカーとして受け入れられるインテントか否か
	 * @param intent 引数
	 * @return　OKのときtrue
	 */

	@Override
	protected boolean isLicensedIntent(Intent intent){

        return true;
    }

    /**
     * 基本的なチェックプロセスで、派生クラスによって更新すべきところある
     */

    @Override
    public void checkPackage() {

        // Base notes come first, and this checker's notes are appended after them.
        super.checkPackage();
        
        debugLog = debugLog + "License:CheckerNULL used" + "\n";

        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            
            for (int i = 0; i < pi.requestedPermissions.length; i++) {
            
                // Substring match: each requested permission whose name contains CHECK_LICENSE
                // adds one note.
                if (pi.requestedPermissions[i].indexOf("CHECK_LICENSE") != -1) {
                    debugLog = debugLog + "Permission:CHECK_LICENSE enabled" + "\n";
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        
        //[イベントモード] フラグがあるときはログに記録する
        if(eventMode == true){
            debugLog = debugLog+"Checker: EventMode Flag ON！！\n";        
        }
    }

    /**
     * チェックするタイプを返す	
     * (参照のみ)
     */

    @Override
    public final int getCheckerType(){
    
        return LicenseChecker.CHECKER_NULL;
    }

	/**
	 * ステートに応じてライセンスチェックを実行する
	 */

	@Override
	public synchronized void startCheck() {

        try {
			// Blocks whichever thread calls startCheck for two seconds before any state is
			// written.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			//Nothing
		}    

        //テスト用認証失敗表示処理
		if(forceFail == true) {
            // Moving to 40 lets the loop end; ShowResultDialogRunnable then shows message, or
            // finishes at once if message is empty.
            state = STATE_NOT_LICENSED;
            debugLog = debugLog+"CheckerNull 強制認証失敗";
            Resources res = context.getResources();

            if(res != null){
                // If there are no resources, message stays at its previous text.
                message = res.getString(LayoutResources.textRes);
            }
        } else {
            state = STATE_ALLOWED;
        }

        // Cleared last, after state is written, so the thread sees the final state when it stops
        // spinning.
        busy = false;
    }

	/**
	 * オーナーのonStart処理を呼び出してよいか
	 */

	@Override
	public boolean isStartReady() {

        boolean result = false;

        // Example: 0 or 1 gives false and sets startPending; 30, 40 or 50 gives true.
        if (this.state >= STATE_SHOW_WARNING) {
            result = true;
        }

        return result;
    }

	@Override
	protected boolean isResumeReady() {

        boolean result = false;

        if (this.state >= STATE_SHOW_WARNING) {
            result = true;
        }

        return result;
    }        

	/**
	 * オーナーのonPauseを呼び出しするかは常時true
	 */

	@Override
	protected boolean shouldCallOnPause() {

        return true;
    }

	/**
	 * オーナーのonStopを呼び出しするかは常時true
	 */

	@Override
	protected boolean shouldCallOnStop() {

        return true;
    }

	/**
	 * リソースを解放する
 	 */

	@Override
	protected boolean release() {

        boolean result = false;

        // Only the progress dialog is held, so releasing means closing it; the result is always
        // true.
        dismissProgress();
        result = true;

        return result;
    }
}
