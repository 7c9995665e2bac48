/*
 * Abstract license checker whose state field is the shared result read by CheckerActivity,
 * LicenseCheckThread and the runnables. Subclasses decide readiness and run the check in
 * startCheck, which must leave busy false because the thread spins on it. The base class records
 * the package signature, appends notes to debugLog, and owns the progress dialog the thread waits
 * on. It is that dialog's dismiss listener, so the reference is dropped when the user cancels.
 * Comparisons with STATE_SHOW_WARNING separate unfinished states (below) from finished ones (at or
 * above).
 */
package jp.co.sellenix.androidlib.license;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * ライセンスチェックを行う基底クラス
 * チェック処理部分は派生クラスに任せる
 */

public abstract class LicenseChecker implements DialogInterface.OnDismissListener {

    //
    // チェッカータイプ定数
    //

    static public final int CHECKER_NULL = 0;   //!< NULLチェッカーを示す
    static public final int CHECKER_GOOGLE = 1; //!< グーグル形式だよ

    /**
     * Only read for debugLog notes and for CheckerActivity's warning text in the code shown.
     */
    static protected  boolean eventMode = false;	//!< イベントフラグ

    /**
     * The checker type that makes startLicenseThread log its warning.
     */
    public static final int CHECKER_ETC = 240;

    //[現在のチェックステート]

    /**
     * チェックステート初期値
     */
    protected static final int STATE_INIT = 0;
    /**
     * ライセンスチェック認証中
     */
    protected static final int STATE_RETRY = 1;//!< ライセンスチェック認証中
    /**
     * ライセンスチェックでエラーが発生した
     */
    protected static final int STATE_SHOW_WARNING = 30; //!<ライセンスチェックエラー
    /**
     * ライセンスが認証されていない(違法コピーの可能性が有る)
     */
    protected static final int STATE_NOT_LICENSED = 40; //!<ライセンスが認証されていない
    /**
     * ライセンスが認証された
     */
    protected static final int STATE_ALLOWED = 50; //!<ライセンスが認証された
    /**
     * チェックスレッドを停止させる状態
     */
    protected static final int STATE_CHECKING = -1;
    /**
     * ctx
     */
    protected Context context = null; //!< コンテキスト

    /**
     * ライセンスステータス
     */
    protected  int state = STATE_INIT;

    /**
     * チェッカーがスレッド中で動作中である事を知らせる
     */
    public  boolean busy = false;

    /**
     * デバッグ用文字列だが、ユーザに見せても支障はない
     */
    public String debugLog = new String(); //!< デバッグログ

    /**
     * ダイアログメッセージ提示用のテキスト
     */
    public String message = new String();  //!< 表示用テキスト

    /**
     * 情報
     */
    protected String info = new String(""); //!< 情報 ライセンス用ならURI

    /**
     * サインチェック時に使われるシグナチャ
     */
    protected String signature = null;

    /**
     * Progress表示フラグ
     */
    protected boolean showProgress = true;

    /**
     * 進行状態を示すダイアログ
     */
    protected ProgressDialog progressDialog = null;    

    /**
     * コンストラクタ
     * @param context
     */
    
    public LicenseChecker(Context context){
    	// context must be set first because checkPackage reads it. checkPackage is virtual, so a
    	// subclass override runs here before the subclass's own fields are assigned.
    	setContext(context);
        checkPackage();
        state = STATE_INIT;        
    }

    /**
     * コンストラクタ
     * @param context
     */

    public LicenseChecker(Context context, String key){
    	// setKey is virtual too, so an override runs during construction; the base version only
    	// calls checkPackage.
    	setContext(context);
        setKey(key);
        state = STATE_INIT;
    }

    /**
     * ダイアログ作成
     * @param id
     * @param args
     * @return
     */

    protected Dialog createDialog(int id, Bundle args){
        // No dialog here, so CheckerActivity.onCreateDialog yields null unless a subclass
        // overrides this.
        return null;
    }

    protected void prepareDialog(int id, Dialog dlg, Bundle args){
    }


    /**
     * コンテクストをライセンスチェッカーに設定する
     * 
     * @param context
     */

    public void setContext(Context ctx){        
        context = ctx;
    }

    /**
     * キーを設定する 基底クラスではパッケージのチェックのみ行う
     * @param key
     */

    public void setKey(String key){
        checkPackage();
    }


	/**
	 * ライセンスに関して確認できたか否かを返す 派生クラスごとにあるので抽象
	 * 
	 * @param activity
	 * @param bundle
	 * @return ライセンスに関して確認できたか否かを通知
	 */

    protected abstract boolean isLicensed(Activity activity, Bundle bundle);

    /**
     * インテントの受理可否を確認する チェッカーとして受け入れられるインテントか否か
     * @param intent 引数
     * @return　OKのときtrue
     */

    protected abstract boolean isLicensedIntent(Intent intent);

 /**
   * データチェック abstractである必要は無いけど
   * @param data
   * @return
   */

    public int checkData(String data){
        
        // The base accepts any data with 0, which LicenseCheckThread treats as a pass.
        return 0;
    }
    

    /**
     * 停止状態のときのみ初期状態に戻す
     */

    public final void resetState(){
        
        // A finished result (30, 40, 50) or a running state is kept. A restarted thread with a
        // finished state therefore skips the check loop and only posts the result runnables.
        if(state == STATE_CHECKING){
            state = STATE_INIT;
        }
    }
    

    /**
     * 状態取得
     * @return　ステータス
     */

    public int getState(){
        return state;
    }    

    /**
     * メッセージ取得
     * @return　メッセージ
     */

    public String getMessage(){
        return message;
    }

    /**
     * 拡張情報取得
     * @return　情報
     */

    public final String getInfo(){
        return info;
    }

    /**
     * シグナチャーの取得
     */

    public String getSignature(){
        return signature;
    }

    /**
     * 基本的なチェックプロセスで、派生クラスによって更新すべきところあり
     */

    public void checkPackage(){

        // Needs a non-null context; the constructors set it before calling this.
        PackageManager pm = context.getPackageManager();
        try {
            // If the lookup throws, the catch blocks swallow it and signature keeps its previous
            // value.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

            //! シグナチャを取得し、
            String base64Key = pi.signatures[0].toCharsString();
            
            // This character form of the first signature is what getSignature later hands to
            // checkData.
            signature =  base64Key;

            //! ダイジェストMD5
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(base64Key.getBytes("iso-8859-1"), 0, base64Key.getBytes("iso-8859-1").length);
            
        } catch (PackageManager.NameNotFoundException e) {
            //! パッケージが無い
        } catch (NoSuchAlgorithmException e) {
            //! MD5が無い
        } catch (UnsupportedEncodingException e) {
            //! 文字列エンコードが無い
        }

        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            // A debuggable manifest adds a note. Non-empty debugLog is shown as a toast by
            // ToastAndDismissRunnable.
            if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                debugLog = debugLog + "Manifest:Debugflag on\n";
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        StackTraceElement[] stacks = Thread.currentThread().getStackTrace(); // 呼び出し履歴を取得

        //[2]は直接の呼び出し元　この場合はチェッカーか
        String methodName = stacks[2].getMethodName();

        // Adds a note when the method name at stack entry 2 contains the text heckPac.
        if (methodName.indexOf("heckPac") != -1) {
            debugLog = debugLog + "Proguard: not obfascated\n";
        }
    }

    /**
     * 状況表示用のプログレスダイアログ表示を行う。
     */

    public void showProgress() {
    
        // Closes any earlier dialog first, so at most one progress dialog is tracked.
        dismissProgress();
    
        // With showProgress false no dialog is made, and isProgressShowing reports true so the
        // thread's wait loop ends.
        if (showProgress) {
        
            ProgressDialog progress = new ProgressDialog(context);
        
            progress.setMessage(context.getResources().getString(LayoutResources.styleRes));
        
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The user can cancel it; onDismiss then clears progressDialog.
            progress.setCancelable(true);
            progress.setOnDismissListener(this);
            progress.show();
        
            // Stored only after show(), so while it is null isProgressShowing returns false and
            // the thread keeps waiting.
            progressDialog = progress;
        }
    }    

    /**
     * プログレスダイアログを閉じる
     */

    public void dismissProgress() {
    
        // A second call finds null and does nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }    

    /**
     * プログレス表示中か
     * @return 中ならtrue
     */

    public final boolean isProgressShowing() {
    
        // Example: showProgress false gives true; true with no dialog gives false; otherwise the
        // result is the dialog's own isShowing().
        return (!showProgress) ? true :
            (progressDialog == null) ? false : progressDialog.isShowing();
            
    }    

    /**
     * プログレスダイアログが閉じられたときに参照を外す
     */

    @Override
    public void onDismiss(DialogInterface dialog) {
    
        // Identity check, so a dismiss from any other dialog leaves the reference alone.
        if (progressDialog == dialog) {
            progressDialog = null;
        }
    }
    
    /**
     * チェックするタイプを返す	
     * (参照のみ)
     */

    public abstract int getCheckerType();

    /**
     * ステートに応じてライセンスチェックを実行する
     */

    public abstract void startCheck();

    /**
     * オーナーのonStart処理を呼び出してよいか
     */    

    protected abstract boolean isStartReady();

    /**
     * オーナーのonResume処理を呼び出してよいか
     */    

    protected abstract boolean isResumeReady();
    
    /**
     * オーナーのonPauseを呼び出しするか
     */
    
    protected abstract boolean shouldCallOnPause();    

	/**
	 * オーナーのonStopを呼び出しするか
	 */

	protected abstract boolean shouldCallOnStop();

	/**
	 * リソース解放処理
	 */

	protected abstract boolean release();    
}
