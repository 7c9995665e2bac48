/*
 * Runs one sequence of network requests off the UI thread for an AuthDialog, chosen by a mode set
 * before the task executes. Mode 2 logs in with the dialog's entered credentials, then confirms
 * the purchase and stores the results in shared preferences. Mode 1 fetches a site name text.
 * onPreExecute resets the success flag and the error text, and doInBackground delegates to
 * authenticate, which records outcomes in fields rather than in its return value. onPostExecute or
 * onCancelled then passes the mode to the owner's dispatchAuthResult, and the owner reads
 * isSuccess, getSiteName and getErrorMessage to learn what happened.
 */
package jp.co.talrovo.VAMarketLib.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import jp.co.talrovo.VAMarketLib.VAMarketUtils;

class AuthTask extends AsyncTask<Void, Integer, Boolean> {

	/**
	 * Written only at the end of authenticate, so it reads false while the requests run and after
	 * onPreExecute resets it.
	 */
	private boolean success = false;
	/**
	 * Selects the request sequence; any value other than 1 or 2 makes authenticate send nothing
	 * and leave success false.
	 */
	private int mode = 0;
	private String siteName = null;
	/**
	 * Collects failure texts by concatenation; onPreExecute sets it to an empty string, so each
	 * run starts without the previous run's messages.
	 */
	private String errorMessage = null;
	final AuthDialog owner;
	
	AuthTask(AuthDialog owner) {
		this.owner = owner;
	}
	
	/**
	 * Performs the requests for the current mode and appends a message to errorMessage for each
	 * non-200 status, each status field other than ok and each caught exception. It copies the
	 * local success flag to the field before returning, and the Boolean it returns is always null,
	 * so callers read isSuccess instead.
	 */
	protected Boolean authenticate(Void... arg0) {
		boolean success = false;
		AndroidHttpClient httpClient = null;
		JSONObject res;
		HttpPost httpPost;
		try {
			// One client serves every request in the run and is closed in the finally block
			// whichever way the method exits.
			if(this.mode == 1 || this.mode == 2) {
				httpClient = AndroidHttpClient.newInstance(VAMarketUtils.logTag);
			}
			// 認証 (トークン取得と購入確認)
			if(this.mode == 2) {
				// Device details travel as a JSON string in the device_data form field, alongside
				// the flat fields.
				JSONObject deviceData = new JSONObject();
				deviceData.put("device_id", VAMarketUtils.computeDeviceHash(owner.activity));
				deviceData.put("android.os.Build.BRAND", Build.BRAND);
				deviceData.put("android.os.Build.MANUFACTURER", Build.MANUFACTURER);
				deviceData.put("android.os.Build.PRODUCT", Build.PRODUCT);
				deviceData.put("android.os.Build.MODEL", Build.MODEL);
				deviceData.put("android.os.Build.VERSION.RELEASE", Build.VERSION.RELEASE);
				httpPost = new HttpPost("https://market.example/api/GetTokenAndRegistForAppli.php");
				List<NameValuePair> postValues = new ArrayList<NameValuePair>();
				// POST
				postValues.add(new BasicNameValuePair("id", owner.enteredUserId));
				postValues.add(new BasicNameValuePair("password", owner.enteredPassword));
				postValues.add(new BasicNameValuePair("device_id", VAMarketUtils.computeDeviceHash(owner.activity)));
				postValues.add(new BasicNameValuePair("game_id", owner.appId));
				postValues.add(new BasicNameValuePair("device_name", Build.MODEL));
				postValues.add(new BasicNameValuePair("device_data", deviceData.toString()));
				httpPost.setEntity(new UrlEncodedFormEntity(postValues, "UTF-8"));
				// リクエスト
				HttpResponse httpResponse = httpClient.execute(httpPost);
				// 結果チェック
				String token = null;
				String key = null;
				// token and key stay null unless the server answers 200 with status ok, and null
				// values skip the purchase check below.
				if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					InputStream input = httpResponse.getEntity().getContent();
					res = new JSONObject(VAMarketUtils.readStream(input));
					String status = res.getString("status");
					if(status.equals("ok")) {
						// 認証に成功しました
						token = res.getString("token");
						key = res.getString("shared_key");
					} else {
						// エラーのチェック 
						JSONObject error = res.getJSONObject("error");
						// A response whose status is not ok must carry an error object with a
						// message; otherwise getJSONObject throws and the JSONException handler
						// appends its own text instead.
						this.errorMessage += "認証に失敗しました。" + error.getString("message");
					}
				} else {
					// エラーコードチェック
					int statusCode = httpResponse.getStatusLine().getStatusCode();
					this.errorMessage += "認証に失敗しました。(" + statusCode + ")";
				}
				// token, key の取得確認
				if(token != null && key != null) {
					httpPost = new HttpPost("https://market.example/api/CheckGamePurchasedOnlyForAppli.php");
					postValues = new ArrayList<NameValuePair>();
					postValues.add(new BasicNameValuePair("token", token));
					postValues.add(new BasicNameValuePair("shared_key", key));
					postValues.add(new BasicNameValuePair("device_id", VAMarketUtils.computeDeviceHash(owner.activity)));
					postValues.add(new BasicNameValuePair("game_id", owner.appId));
					httpPost.setEntity(new UrlEncodedFormEntity(postValues, "UTF-8"));
					httpResponse = httpClient.execute(httpPost);
					if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						InputStream input = httpResponse.getEntity().getContent();
						res = new JSONObject(VAMarketUtils.readStream(input));
						String status = res.getString("status"); 
						if(status.equals("ok")) {
							// 認証に成功しました
							String auth_key = res.getString("key");
							// The expected key is recomputed locally as the SHA-256 hex of the app
							// id, the device hash, a fixed string and "true". Only an exact match
							// with the key the server returns counts as authenticated.
							String control_key = VAMarketUtils.sha256HexOfString(
									this.owner.appId + VAMarketUtils.computeDeviceHash(owner.activity) + "SALT_PLACEHOLDER" + "true");
							if(auth_key.equals(control_key)) {
								// 認証完了ですのでここで保存する
								SharedPreferences pref = owner.activity.getSharedPreferences("VAMarketPref", Context.MODE_PRIVATE);
								Editor editor = pref.edit();
								editor.putString("auth", control_key);
								editor.putString("token", token);
								editor.putString("key", key);
								editor.commit();
								// In mode 2, success is set only here, so any earlier failure
								// leaves it false.
								success = true;
							} else {
								this.errorMessage += "認証に失敗しました。";
							}
						} else {
							// エラーのチェック 
							JSONObject error = res.getJSONObject("error");
							this.errorMessage += "認証に失敗しました。" + error.getString("message");
						}
					} else {
						// エラーコードチェック
						int statusCode = httpResponse.getStatusLine().getStatusCode();
						this.errorMessage += "認証に失敗しました。(" + statusCode + ")";
					}
				}
			}
			
			// サイト名の取得
			if(this.mode == 1) {
				// Any 200 response that has a text field counts as success here, with no status
				// field checked.
				httpPost = new HttpPost("https://market.example/api/GetText.php");
				List<NameValuePair> postValues = new ArrayList<NameValuePair>();
				postValues.add(new BasicNameValuePair("text_id", "site_name"));
				httpPost.setEntity(new UrlEncodedFormEntity(postValues, "UTF-8"));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					InputStream input = httpResponse.getEntity().getContent();
					res = new JSONObject(VAMarketUtils.readStream(input));
					this.siteName = res.getString("text");
					success = true;
				} else {
					// エラーコードチェック
					int statusCode = httpResponse.getStatusLine().getStatusCode();
					this.errorMessage += "認証に失敗しました。(" + statusCode + ")";					
				}
			}
		} catch (JSONException e) {
			// 正しく取得できなかった
			this.errorMessage += "認証に失敗しました。戻り値が不正です。" + e.toString();
		} catch (NoSuchAlgorithmException e) {
			// アルゴリズムが存在しない
			this.errorMessage += "認証に失敗しました。アルゴリズムが見つかりません。";				
		} catch (MalformedURLException e) {
			// 不正な URL
			this.errorMessage += "認証に失敗しました。不正な URL です。";
		} catch (ProtocolException e) {
			// プロトコルエラー
			this.errorMessage += "認証に失敗しました。プロトコルエラーです。";
		} catch (UnknownHostException e) {
			// ホストが見つからない
			this.errorMessage += "認証に失敗しました。\nホストが見つかりませんでした。ネットワークが ON になっているかを確認して下さい。";
		} catch (ConnectException e) {
			// ホストへ接続できなかった
			this.errorMessage += "認証に失敗しました。\nホストへの接続に失敗しました。ネットワークが ON になっているかを確認して下さい。";
		} catch (SocketException e) {
			// 通信が途中で切れた
			this.errorMessage += "認証に失敗しました。電波状態が不安定な可能性があります。";
		} catch (IOException e) {
			// IO Error が発生した
			this.errorMessage += "認証に失敗しました。" + e.toString();
		} finally {
			// クライアントを閉じる
			if(httpClient != null) {
				// Also runs after each caught exception. The catches for UnknownHostException and
				// ConnectException come before SocketException, and all of them before
				// IOException, their superclass, so each keeps its specific message.
				httpClient.close();
			}
		}
		// The field is written once, after all requests, so isSuccess never reports a partial run.
		this.success = success;
		return null;
	}
	
	/**
	 * Must be called before execute, because the mode is read in the background and again when the
	 * result is dispatched.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	/**
	 * Forwards only the mode; the result argument is ignored and the owner pulls the details
	 * through the getters.
	 */
	protected void onResult(Boolean result) {
		owner.dispatchAuthResult(mode);
	}
	
	public boolean isSuccess() {
		return success;
	}
	
	public String getSiteName() {
		return this.siteName;
	}
	
	public String getErrorMessage() {
		return this.errorMessage;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		return authenticate(params);
	}
	
	@Override
	protected void onCancelled() {
		// Replaces any accumulated text. AsyncTask does not call onPostExecute after cancellation,
		// so this path dispatches the result itself.
		this.errorMessage = "認証がキャンセルされました。";
		owner.dispatchAuthResult(mode);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		this.onResult(result);
	}
	
	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground, so a reused reading of isSuccess or
		// getErrorMessage does not show the previous run's outcome.
		this.success = false;
		this.errorMessage = "";
	}
	
}
