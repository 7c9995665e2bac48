/*
 * Checks a server for a newer build of the running app and installs a downloaded APK. startCheck
 * and startDownload hand work to CheckTask and DownloadTask, each of which receives this object.
 * isUpdateAvailable compares the installed versionCode with the server's. installApk opens the
 * system installer only for a file with the same package name and signatures as the installed app.
 * The listener target is cast to UpdateCallback and given to a VersionFetcher, so it must
 * implement that interface or the constructor throws ClassCastException.
 */
package jp.co.talrovo.kinetic;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import jp.co.talrovo.VAMarketLib.VAMarketUtils;

public class KineticUpdater {
	/**
	 * 自分のサーバーで管理するゲームID
	 */
	private String gameId;
	
	/// デバッグモード
	public static boolean debug = false;
	
	/// 現在のバージョン情報
	private int currentVersion;
	/// 最新のバージョン情報
	private int latestVersion;
	
	/// バージョン取得クラス
	VersionFetcher fetcher;
	/// ダウンロードタスク
	private DownloadTask downloadTask = null;
	/// チェックタスク
	private CheckTask checkTask = null;
	
	/// コンテキスト
	Activity activity;
	/// APKファイル
	File apkFile;
	/// バージョンチェックURL
	private String versionCheckUrl;
	/// 通知先
	private Object listenerTarget;
	/// APKダウンロードURL
	String apkUrl;
	/// リリースノート
	public String releaseNotes;
	
	//====================================================================================================
	// 初期化
	//----------------------------------------------------------------------------------------------------
	
	/**
	 * コンストラクタ
	 * @param activity アクティビティ
	 * @param listenerTarget リスナーのターゲット
	 * @param versionCheckUrl VAMarketサーバーのバージョンチェックURL
	 * @param gameId VAMarketサーバーが管理するゲームのID
	 */
	public KineticUpdater(Activity activity, Object listenerTarget, String versionCheckUrl, String gameId) {
		this.activity = activity;
		this.versionCheckUrl = versionCheckUrl;
		this.listenerTarget = listenerTarget;
		this.gameId = gameId;
		fetcher = new VersionFetcher();
		fetcher.setListener((UpdateCallback)this.listenerTarget);
	}
	
	//====================================================================================================
	//  バージョンチェック
	//----------------------------------------------------------------------------------------------------

	/** 
	 * サーバーから最新のバージョン情報を取得します。
	 * 引数　version_check_url：　サーバーURL
	 * 返り値　　　
	 * バージョン情報のマップ。ステータスがokでない場合は空のマップを返す。
	 */
	private HashMap fetchVersionInfo(String version_check_url) {
		// The map stays empty unless the server answers with status ok; then it holds versionCode,
		// versionName, url and description as strings.
		HashMap hash = new HashMap();
		try {
			HttpPost post = new HttpPost(version_check_url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The request is a UTF-8 form POST with the device hash, game id, installed version
			// code and version name.
			params.add(new BasicNameValuePair("device_id", VAMarketUtils.computeDeviceHash(this.activity)));
			params.add(new BasicNameValuePair("game_id", this.gameId));
			params.add(new BasicNameValuePair("version_code", Integer.toString(VAMarketUtils.getVersionCode(this.activity))));
			params.add(new BasicNameValuePair("version_name", VAMarketUtils.getVersionName(this.activity)));
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			AndroidHttpClient client = null;
			String result;
			try {
				client = AndroidHttpClient.newInstance(VAMarketUtils.logTag);
				HttpResponse response = client.execute(post);
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
				StringBuilder sb = new StringBuilder();
				String line;
				// readLine drops line breaks, so the body is joined into one string; this does not
				// affect JSON parsing.
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				result = sb.toString();
				logDebug(result);
			} finally {
				// The client is closed even when the request or the read throws.
				if (client != null) {
					client.close();
				}
			}
			if (result != null) {
				JSONObject json = new JSONObject(result);
				// getString throws JSONException if a key is missing, and that exception reaches
				// the catch below.
				String status = json.getString("status");
				if (status.equals("ok")) {
					hash.put("versionCode", json.getString("versionCode"));
					hash.put("versionName", json.getString("versionName"));
					hash.put("url", json.getString("url"));
					hash.put("description", json.getString("description"));
				}
			}
		} catch (Throwable e) {
			// Checked exceptions such as IOException and JSONException are rethrown unchanged but
			// without a throws clause, so isUpdateAvailable's catch of Exception receives them.
			throw sneakyThrow(e); 
		}
		return hash;
	}
	
	/**
	 * 新しいバージョンがあれば取得します。
	 * 引数　　無し
	 * 返り値　新しいバージョンの有無
	 */
	final boolean isUpdateAvailable() {
		try {
			loadCurrentVersion();
			loadLatestVersion();
			// Only a strictly newer server code counts. Equal codes, or any exception while
			// loading either version, give false.
			if (currentVersion < latestVersion) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 現在のバージョンを取得します。
	 * 
	 * @throws NameNotFoundException
	 */
	private void loadCurrentVersion() throws PackageManager.NameNotFoundException {
		PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
		currentVersion = info.versionCode;
	}
	
	/** 
	 * サーバーから最新のバージョン情報を取得します。
	 */
	private void loadLatestVersion() {
		HashMap hash = fetchVersionInfo(this.versionCheckUrl);
		// With an empty map the versionCode is null, so parseInt throws NumberFormatException and
		// isUpdateAvailable turns that into false. apkUrl and releaseNotes are set only after a
		// successful parse.
		latestVersion = Integer.parseInt((String)hash.get("versionCode"));
		apkUrl = (String)hash.get("url");
		releaseNotes = (String)hash.get("description");
	}
	
	/**
	 * バージョンチェックを開始します。
	 */
	public void startCheck() {
		checkTask = new CheckTask(this);
		checkTask.execute();
	}
	
	/**
	 * ログを出力します。
	 * @param log ログ
	 */
	public void logDebug(String log) {
		// Logging happens only when the static debug flag is on, and then at error level.
		if (!debug) {
			return;
		}
		Log.e("[KineticUpdater]", log);
	}
	/**
	 * APKファイルのダウンロードを開始します。
	 * <br>
	 * 補助メソッドです。
	 */
	public void startDownload() {
		downloadTask = new DownloadTask(this);
		downloadTask.execute();
	}
	/**
	 * ダウンロードしたAPKファイルをインストールします。
	 */
	public void installApk() {
		// Nothing happens unless apkFile was set, the file exists and its signatures match; no
		// error is reported otherwise.
		if (apkFile != null && apkFile.exists() && isSignedAsInstalledPackage(apkFile)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		}
	}
	
	/**
	 * APKファイルが現在のアプリと同じパッケージ名・同じ署名であるかを確認します。
	 * @param file APKファイル
	 * @return 一致すればtrue
	 */
	private boolean isSignedAsInstalledPackage(File file) {
		PackageManager pm = activity.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// A missing archive, missing signatures or a different package name rejects the file
		// before the installed package is queried.
		if (archive == null || archive.signatures == null || !activity.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			// Signatures are compared as sets, so order does not matter but every signer must
			// appear on both sides.
			return new HashSet<Object>(Arrays.asList(archive.signatures)).equals(new HashSet<Object>(Arrays.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * 検査例外を宣言せずにそのまま再送出します。
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Under erasure the cast to T is not checked, so the original throwable is thrown as it
		// is. The RuntimeException return type only lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
}
