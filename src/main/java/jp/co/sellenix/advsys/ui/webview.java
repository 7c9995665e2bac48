/*
 * Full-screen activity with no title bar that shows the bundled asset about.html in a WebView.
 * launch() starts it with request code 260 and takes one EngineCore UI reference; handleResult()
 * releases that reference when given the same code.
 */
package jp.co.sellenix.advsys.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.LayoutIds;
import jp.co.sellenix.androidlib.ViewIds;

public class webview extends Activity {

	/**
	 * launch() で起動した画面の結果を受け取り、エンジンの待機を解除する。
	 *
	 * @param requestCode	リクエストコード。
	 * @param resultCode	結果コード。
	 * @param data			結果のIntent。
	 */
	public static void handleResult(int requestCode, int resultCode, Intent data) {
		// Only code 260, the one launch() uses, releases a reference. Any other code is ignored,
		// so each launch is paired with exactly one decrement.
		switch (requestCode) {
		case 260:
			EngineCore.decrementUiRef();
			break;
		default:
			break;
		}
	}

	/**
	 * 指定のActivityから起動する
	 * @param parent 呼び出し元のActivity
	 */
	public static void launch(Activity parent) {
		Intent intent = new Intent(parent.getBaseContext(), webview.class);
		parent.startActivityForResult(intent, 260);
		// The reference is taken after startActivityForResult returns, and it stays held until
		// handleResult sees code 260.
		EngineCore.incrementUiRef();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.webview);

		WebView webView = (WebView) findViewById(ViewIds.webView);
		webView.loadUrl("file:///android_asset/about.html");
	}
}
