package jp.co.talrovo.VAMarketLib.Downloader;

import android.content.Context;
import android.net.http.AndroidHttpClient;

import jp.co.talrovo.VAMarketLib.VAMarketException;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import jp.co.talrovo.VAMarketLib.VAMarketUtils;

/**
 * 配信サーバーとの通信を行う。ファイルリストの取得と、ファイルの取得 (途中からの再開可)。
 * 要求はいずれもフォームの POST で、リストは JSON、エラーは {error:{message}} で返る。
 */
public class DownloadOwner {

	/** リスト取得に使ったサーバー URL。ファイルの取得にも使う */
	private String serverUrl = VAMarketUtils.downloadUrl;

	public DownloadOwner() {
	}

	public String requestFileList(Context context, String token, String key, String productId,
			String licenseKey, String productCode, String url, String fileName,
			DownloadProgressListener listener) throws VAMarketException {
		return requestList(context, token, key, productId, licenseKey, productCode, url, false);
	}

	/** サーバーに更新が無い場合 (data_set の無い応答) は null を返す */
	public String requestFileListIfUpdated(Context context, String token, String key, String productId,
			String licenseKey, String productCode, String url, String fileName,
			DownloadProgressListener listener) throws VAMarketException {
		String body = requestList(context, token, key, productId, licenseKey, productCode, url, true);
		return body.indexOf("\"data_set\"") >= 0 ? body : null;
	}

	private String requestList(Context context, String token, String key, String productId,
			String licenseKey, String productCode, String url, boolean updatedOnly) throws VAMarketException {
		if (url != null && url.startsWith("http")) {
			this.serverUrl = url;
		}
		List<NameValuePair> values = form(context, token, key, productId, licenseKey, productCode);
		values.add(new BasicNameValuePair("updated_only", updatedOnly ? "1" : "0"));
		AndroidHttpClient client = AndroidHttpClient.newInstance(VAMarketUtils.logTag);
		try {
			HttpResponse response = client.execute(post(values));
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new VAMarketException("リストの取得に失敗しました。(" + response.getStatusLine().getStatusCode() + ")");
			}
			String body = VAMarketUtils.readStream(response.getEntity().getContent());
			JSONObject res = new JSONObject(body);
			if (res.has("error")) {
				throw new VAMarketException("リストの取得に失敗しました。" + res.getJSONObject("error").getString("message"));
			}
			return body;
		} catch (VAMarketException e) {
			throw e;
		} catch (Exception e) {
			throw new VAMarketException("リストの取得に失敗しました。" + e.toString());
		} finally {
			client.close();
		}
	}

	/**
	 * 各ファイルを filePath へ取得する。既にある分 (ファイル長) の続きから要求する。
	 * 失敗したファイルはそのまま残し、後の MD5 確認に任せる。
	 */
	public void downloadFiles(Context context, String token, String key, String productId,
			String licenseKey, String productCode, ArrayList<DownloadInfo> files,
			DownloadProgressListener listener) {
		AndroidHttpClient client = AndroidHttpClient.newInstance(VAMarketUtils.logTag);
		try {
			for (DownloadInfo info : files) {
				if (listener.isCancelled2()) {
					break;
				}
				File file = new File(info.filePath);
				file.getParentFile().mkdirs();
				long offset = file.exists() ? file.length() : 0L;
				try {
					List<NameValuePair> values = form(context, token, key, productId, licenseKey, productCode);
					values.add(new BasicNameValuePair("in_file_name", info.url));
					values.add(new BasicNameValuePair("offset", Long.toString(offset)));
					HttpResponse response = client.execute(post(values));
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						response.getEntity().consumeContent();
						continue;
					}
					InputStream in = response.getEntity().getContent();
					RandomAccessFile out = new RandomAccessFile(file, "rw");
					try {
						out.seek(offset);
						byte[] buf = new byte[32768];
						int n;
						while (!listener.isCancelled2() && (n = in.read(buf)) > 0) {
							out.write(buf, 0, n);
							offset += n;
							listener.onProgressUpdate2(info.url, offset);
						}
					} finally {
						out.close();
						in.close();
					}
				} catch (Exception e) {
					VAMarketUtils.logError(VAMarketUtils.logTag, e.toString());
				}
			}
		} finally {
			client.close();
		}
	}

	private List<NameValuePair> form(Context context, String token, String key, String productId,
			String licenseKey, String productCode) throws VAMarketException {
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("token", token));
		values.add(new BasicNameValuePair("shared_key", key));
		try {
			values.add(new BasicNameValuePair("device_id", VAMarketUtils.computeDeviceHash(context)));
		} catch (Exception e) {
			throw new VAMarketException(e.toString());
		}
		values.add(new BasicNameValuePair("game_id", productId));
		values.add(new BasicNameValuePair("license_key", licenseKey));
		values.add(new BasicNameValuePair("product_code", productCode));
		return values;
	}

	private HttpPost post(List<NameValuePair> values) throws Exception {
		HttpPost post = new HttpPost(serverUrl);
		post.setEntity(new UrlEncodedFormEntity(values, "UTF-8"));
		return post;
	}
}
