/*
 * Callback object that turns the three outcomes into checker state. a sets STATE_ALLOWED, b sets
 * STATE_NOT_LICENSED, and c sets STATE_SHOW_WARNING. b and c also load the resource message that
 * ShowResultDialogRunnable displays. The response codes are ignored, apart from c passing its code
 * to handleCode, whose switch only returns.
 */
package jp.co.sellenix.androidlib.license;

/**
 * ライセンスチェック終了時の結果を処理する処理を含む定義
 * 
 */

class ServerResponseListener implements a.b.a.a.a.m {

    private final ServerLicenseChecker owner;

    ServerResponseListener(ServerLicenseChecker parent) {
        owner = parent;
    }

    private void handleCode(int code) {

        switch (code) {
        default:
            return;
        }
    }

    /**
     * ライセンス認証OKの場合に呼び出される
     */

    @Override
    public void a(int responseCode) {

        // Only the state changes; message stays empty, so no refusal dialog appears.
        owner.state = ServerLicenseChecker.STATE_ALLOWED;
    }

    /**
     * ライセンス認証NGの場合に呼び出される
     */

    @Override
    public void b(int responseCode) {
        owner.state = ServerLicenseChecker.STATE_NOT_LICENSED;
        owner.message = owner.context.getResources().getString(LayoutResources.textRes);
    }

    /**
     * ライセンスチェックエラーの場合に呼び出される
     */

    @Override
    public void c(int responseCode) {
        owner.state = ServerLicenseChecker.STATE_SHOW_WARNING;
        handleCode(responseCode);

        owner.message = owner.context.getResources().getString(LayoutResources.textRes);
    }
}
