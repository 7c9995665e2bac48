/*
 * Gates an activity behind authentication, using dialogs looked up by id through createDialog and
 * prepareDialog. On the first dismiss call, release does one of three things: it reports a forced
 * failure, accepts cached credentials from shared preferences, or starts an automatic login task
 * behind a spinner. A successful automatic login shows the ID/password form, whose OK button
 * starts a manual login task. Task results return through dispatchAuthResult, keyed by the mode
 * given to the task. Failures and cancellation show an error dialog that finishes the activity.
 */
package jp.co.talrovo.VAMarketLib.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.security.NoSuchAlgorithmException;

import jp.co.talrovo.VAMarketLib.VAMarketUtils;

public class AuthDialog extends DialogHost{
	/**
	 * Set on the first dismiss call so authentication starts at most once per instance.
	 */
	private boolean started;
	private boolean forceFail;
	
	private AuthListener callback = null;
	Activity activity = null;
	String appId = null;
	/**
	 * Offset added to the local ids 10 (login form) and 13 (error); for example, base 100 gives
	 * ids 110 and 113.
	 */
	private int dialogIdBase = 0; 
	
	public AuthDialog(Activity activity, String appId, int dialogIdBase, boolean forceFail, AuthListener callback){
		this.activity = activity;
		this.appId = appId;
		this.dialogIdBase = dialogIdBase;
		this.forceFail = forceFail;
		this.started = false;
		this.callback = callback;
	}
	
	// 認証タスクのモード（1: 自動ログイン、2: 手動ログイン）に応じて結果を処理
	void dispatchAuthResult(int mode) {
		// Mode 1 is set by release and mode 2 by submitCredentials; any other value is ignored.
		if (mode == 1){
			onAutoAuthResult();
		} else if (mode == 2){
			onManualAuthResult();
		}
	}
	
	
	
	
	
	/**
	 * Site name from a successful automatic login, shown in the form's message; it stays null
	 * until then.
	 */
	private String loggedInUserId = null;
	
	/**
	 * Passes the text in a Bundle under "message" for setDialogMessage to read; null or empty text
	 * becomes a generic unknown-error message.
	 */
	private void showError(String errorMessage){
		// ダイアログでエラーメッセージ表示
		if (errorMessage == null || errorMessage.equals("")){
			Bundle bundle = new Bundle();
			bundle.putString("message", "認証に失敗しました。（不明なエラー）");
			VAMarketUtils.showActivityDialogWithArgs(activity, 13 + dialogIdBase, bundle);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("message", errorMessage);
			VAMarketUtils.showActivityDialogWithArgs(activity, 13 + dialogIdBase, bundle);
		}
		
	}
	

	
	/**
	 * Runs each time the form is shown, so the message reflects the current loggedInUserId.
	 */
	private void prepareFormDialog(Dialog dialog, Bundle args) {
		AlertDialog alertDialog = (AlertDialog) dialog;
		alertDialog.setTitle("認証が必要です");
		alertDialog.setMessage(loggedInUserId + "の ID とパスワードを入力して下さい。");
		
	}
	
	// 自動ログインが終わった時
	private void onAutoAuthResult(){
		// The spinner is dismissed in both branches before the next dialog appears; on success the
		// login form follows.
		if (authTask.isSuccess()) {
			loggedInUserId = authTask.getSiteName();
			dismissProgress();
			VAMarketUtils.showActivityDialog(activity, 10 + dialogIdBase);
		} else {
			dismissProgress();
			showError(authTask.getErrorMessage());
		}
	}

	
	
	
	
	TableLayout table = null;
	LinearLayout layoutTop = null;
	LinearLayout layoutMiddle = null;
	LinearLayout layoutBottom = null;
	TextView userIdLabel = null;
	TextView passwordLabel = null;
	EditText userIdInput = null;
	EditText passwordInput = null;
	
	private Dialog buildFormDialog(){
		table = new TableLayout(activity);
		// Column 1 holds the input fields, so stretching it lets them fill the width beside the
		// labels.
		table.setColumnStretchable(1, true);
		table.setPadding(10, 10, 10, 10);
		table.setBackgroundColor(Color.WHITE);
	    // 1行目
	    TableRow row0 = new TableRow(activity);
	    table.addView(row0, new TableLayout.LayoutParams(
	                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	    // 2行目
	    TableRow row1 = new TableRow(activity);
	    table.addView(row1, new TableLayout.LayoutParams(
	                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	    // 1行目のセル
	    userIdLabel = new TextView(activity);
	    userIdLabel.setText("ユーザーID");
	    userIdLabel.setTextColor(Color.BLACK);
	    row0.addView(userIdLabel, new TableRow.LayoutParams());
	    userIdInput = new EditText(activity);
	    userIdInput.setInputType(InputType.TYPE_CLASS_TEXT);
	    row0.addView(userIdInput, new TableRow.LayoutParams());
	    // 2行目のセル
	    passwordLabel = new TextView(activity);
	    passwordLabel.setText("パスワード");
	    passwordLabel.setTextColor(Color.BLACK);
	    row1.addView(passwordLabel, new TableRow.LayoutParams());
	    passwordInput = new EditText(activity);
	    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	    row1.addView(passwordInput, new TableRow.LayoutParams());
  
	    // アラートウィンドウ作制
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setView(table);
		// A non-empty title and message are set here so AlertDialog creates those views;
		// prepareFormDialog replaces the text on each show.
		alertDialogBuilder.setTitle("dummy");
		alertDialogBuilder.setMessage("dummy");
		
		// ボタン
		alertDialogBuilder.setPositiveButton("OK", new AuthOkListener(this));
		alertDialogBuilder.setNegativeButton("キャンセル", new AuthCancelListener(this));
		
		return alertDialogBuilder.create();
	}
	
	
	final void showCancelled() {
		showError("認証がキャンセルされました。");
	}
	
	
	
	
	
	private AuthTask authTask = null;
	String enteredUserId = null;
	String enteredPassword = null;

	
	/**
	 * Needs the views from buildFormDialog; mode 2 routes the result to onManualAuthResult.
	 */
	final void submitCredentials() {
		enteredUserId = userIdInput.getText().toString();
		enteredPassword = passwordInput.getText().toString();
		showProgress();
		authTask = new AuthTask(this);
		authTask.setMode(2);
		authTask.execute();			
	}
	
	private void onManualAuthResult() {
		if (authTask.isSuccess()){
			dismissProgress();
			// With no callback, the activity must implement AuthListener, or this cast throws
			// ClassCastException.
			if (callback == null){
				((AuthListener)activity).onComplete();
			} else {
				callback.onComplete();
			}
		} else {
			dismissProgress();
			showError(authTask.getErrorMessage());
		}
	}

	
	
	
	
	
	
	
	// 各種共有メソッド
	private ProgressDialog progressDialog = null;
	
	private void showProgress(){
		// A new spinner replaces the field on each call; dismissProgress nulls it, so a second
		// dismiss does nothing.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("認証中…。");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}
	
	private void dismissProgress(){
		if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	
	
	
	
	@Override
	public Dialog createDialog(int id, Bundle args) {
		Dialog dialog = null;
		if (id == 10 + dialogIdBase){
			dialog = this.buildFormDialog();
		} else if (id == 13 + dialogIdBase){
			dialog = this.buildErrorDialog(args);
		}
		return dialog;
	}

	public Dialog buildErrorDialog(Bundle args) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setMessage("dummy");
		alertDialogBuilder.setPositiveButton("OK", new AuthFinishListener(this));
		return alertDialogBuilder.create();
	}
	
	// 初回のみ認証処理を開始する
	@Override
	public void dismiss() {
		// Only the first call starts authentication; later calls do nothing.
		if (started == false){
			started = true;
			release();
		}
	}

	@Override
	public void prepareDialog(int id, Dialog dialog, Bundle args) {
		if (id == 10 + dialogIdBase){
			this.prepareFormDialog(dialog, args);
		} else if (id == 13 + dialogIdBase){
			this.setDialogMessage(dialog, args);
		}
	}
	
	public void setDialogMessage(Dialog dialog, Bundle args){
		// エラーメッセージの表示
		String errorMessage = args.getString("message");
		AlertDialog alertDialog = (AlertDialog)dialog;
		alertDialog.setMessage(errorMessage);
		return;
	}

	public void reset() {
		
	}

	@Override
	public void pause() {
		// Closes the spinner while the activity is paused; a running task is not cancelled here.
		dismissProgress();
	}

	
	@Override
	public void release() {
		try{
			if (forceFail){
				showError("認証に失敗しました。（強制失敗）");				
			} else {
				// キャッシュ照合用のハッシュ値を作成
				String hashSrc = appId + VAMarketUtils.computeDeviceHash(activity) + "HASH_SALT_PLACEHOLDER" + "true";
				// The stored "auth" value must equal this digest, so a different app id or device
				// hash gives a mismatch.
				String hash = VAMarketUtils.sha256HexOfString(hashSrc);
				
				SharedPreferences pref = activity.getSharedPreferences("VAMarketPref", Activity.MODE_PRIVATE);
				String userQuery = pref.getString("auth", "");
				String token = pref.getString("token", "");
				String publicAdMax = pref.getString("key", "");
						
				// An empty token, an empty key or a hash mismatch forces automatic login; the
				// cache is accepted only when all three checks pass.
				if (token.equals("") || publicAdMax.equals("") || userQuery.equals(hash) == false){
					// 自動ログインにトライ
					showProgress();
					authTask = new AuthTask(this);
					authTask.setMode(1);
					authTask.execute();
				} else {
					// キャッシュ利用可の場合は認証OK扱いとする
					if (callback == null){
						((AuthListener)activity).onComplete();
					} else {
						callback.onComplete();
					}
				}
				
				
			}
		} catch (NoSuchAlgorithmException e){
			// Reported through the error dialog, whose OK button finishes the activity.
			showError("認証に失敗しました。アルゴリズムが見つかりません。");
		}
	}
	
}
