/*
 * Checker that hands the request to an a.b.a.a.a.i object built in startCheck from the context,
 * the key, the salt and the device's ANDROID_ID. It registers a ServerResponseListener, which
 * later writes STATE_ALLOWED, STATE_NOT_LICENSED or STATE_SHOW_WARNING. startCheck sets
 * STATE_RETRY and returns at once, so LicenseCheckThread keeps posting retries until the listener
 * raises the state to 30 or above. Readiness follows the same 30 threshold as the null checker.
 * release calls a() on that object and drops the reference.
 */
package jp.co.sellenix.androidlib.license;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

/**
 * グーグル型ライセンスチェッカー
 */
public class ServerLicenseChecker extends LicenseChecker {

    /**
     * ライセンスチェックの暗号化処理のためのソルト
     */
    private static final byte[] salt = new byte[] { 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0 };

    private String licenseKey = null;
    private a.b.a.a.a.i licenseChecker = null;

    /**
     * Googleサーバを使い、ライセンスチェックを行うクラスのコンストラクタ
     */

    public ServerLicenseChecker(Context context, String apkKey) {
        // super calls this class's setKey before this line, so the key is stored here only
        // afterwards.
        super(context, apkKey);

        licenseKey = apkKey;
        // Starts empty. The listener fills it for a refusal or a warning; if it stays empty,
        // ShowResultDialogRunnable finishes the activity at once.
        message = "";
    }

    /**
     * キーを設定する キーが空ならログに記録する
     */

    @Override
    public void setKey(String apkKey) {

        super.setKey(apkKey);

        // An empty key is only logged. A null key also makes startCheck skip the request, which
        // leaves state at STATE_INIT.
        if (apkKey == null || "".equals(apkKey)) {
            debugLog = debugLog + "Key is NULL\n";
        }
    }

    /**
     * ライセンスが認証されているかを問い合わせる
     */

    @Override
    protected boolean isLicensed(Activity activity, Bundle bundle) {

        // True for 30, 40 and 50, so onCreate treats any finished result as available.
        return (state >= STATE_SHOW_WARNING) ? true : false;
    }

    /**
     * インテントの受理可否を確認する チェッカーとして受け入れられるインテントか否か
     * 
     * @param intent
     *            引数
     * @return　OKのときtrue
     */

    @Override
    protected boolean isLicensedIntent(Intent intent) {

        return true;
    }

    /**
     * チェックするタイプを返す
     */

    @Override
    public final int getCheckerType() {

        return LicenseChecker.CHECKER_GOOGLE;
    }

    /**
     * ステートに応じてライセンスチェックを実行する
     */

    @Override
    public synchronized void startCheck() {

        // Only STATE_INIT (0) and STATE_CHECKING (-1) start a request. At 1 or above the call only
        // clears busy, which is how later retries wait for the listener.
        if (state < STATE_RETRY) {

            if (licenseKey != null) {

                String deviceId = Settings.Secure.getString(context
                        .getContentResolver(), Settings.Secure.ANDROID_ID);

                licenseChecker = new a.b.a.a.a.i(context,
                        new a.b.a.a.a.t(context, new a.b.a.a.a.a_2(salt, context
                                .getPackageName(), deviceId)),
                        licenseKey);
                // State is set before the call, so a result the listener writes during or after it
                // is not overwritten by STATE_RETRY.
                state = STATE_RETRY;
                licenseChecker.a(new ServerResponseListener(this));
            }

            // [イベントモード] フラグがあるときはログに記録する
            if (eventMode == true) {
                debugLog = debugLog + "Checker: EventMode Flag ON！！\n";
            }
        }

        // Cleared on every path, including a skipped request, so the waiting thread never spins
        // forever on busy.
        busy = false;
    }

    /**
     * オーナーのonStart処理を呼び出してよいか
     */

    @Override
    public boolean isStartReady() {

        boolean result = false;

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
        
            // Closes the progress dialog first, then hands the request object its a() call and
            // drops it; the result is always true.
            dismissProgress();

            // サーバーチェッカーを破棄
            if (licenseChecker != null) {
                licenseChecker.a();
                licenseChecker = null;
            }
            
            result = true;

        return result;
    }
}
