/*
 * String helpers for building download and file paths from slash-separated segments.
 */
package jp.co.sellenix.androidlib.io;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.text.TextUtils;

import jp.co.sellenix.androidlib.util.LogUtil;

public class PathUtil {
	
	/**
	 * ダウンロードファイルのパスからアプリケーションパスを切り出す
	 * @param path ダウンロードファイルのパス
	 * @return アプリケーションパス
	 */
	public static String getApplicationPath(String path) {
		// For example, "a/b/1.0/file.zip" gives "a/b/file.zip": the last segment is kept, the one
		// before it is dropped and earlier ones are prefixed. A null path gives an empty string.
		String applicationPath = "";
		if(path != null) {
			String[] splitUrl = path.split("/");
			Pattern pattern = Pattern.compile("[0-9]*");
			for(int i = splitUrl.length - 1; i >= 0 ; i--) {
				if(i == splitUrl.length - 1) {
					applicationPath = splitUrl[i] + applicationPath;
				} else if(i == splitUrl.length - 2) {
					Matcher matcher = pattern.matcher(splitUrl[splitUrl.length - 2]);
					if(!matcher.find()) {
						LogUtil.debug("リストファイルに登録されているダウンロードファイル名の記載方法がただしくありません");
						return null;
					}
				} else {
					applicationPath = splitUrl[i] + "/" + applicationPath;
				}
			}
		}
		LogUtil.debug("DoenLoadTask::applicationPath() :" + applicationPath);
		return applicationPath;
	}
	
	/**
	 * パス文字列を結合する
	 * @param prefix 先頭の文字列
	 * @param suffix 追加する文字列
	 * @return 結合した文字列
	 */
	public static String joinPath(String prefix, String suffix) {
		if (prefix == null) {
			prefix = "";
		}
		if (suffix == null) {
			suffix = "";
		}
		// Leaves one separator where the parts meet, so ("/a", "/b") gives "/a/b". Only one
		// leading separator is removed, and it is removed even when prefix is empty, so ("", "/b")
		// gives "b".
		if (false
			|| prefix.length() > 0 &&
				prefix.charAt(prefix.length() - 1)
					!= File.separatorChar
		) {
			prefix = prefix + File.separatorChar;
		}
		if (false
			|| suffix.length() > 0 &&
				suffix.charAt(0)
					== File.separatorChar
		) {
			suffix = suffix.substring(1);
		}
		return prefix + suffix;
	}	

	/***
	 * URL指定のパス文字列解析
	 * @param fileLoaderPath ファイルのパス
	 * @param urlPath URL指定のパス
	 * @return String URLパス
	 */
	public static String resolveUrlPath(String fileLoaderPath, String urlPath) {
		// Without "../", the URL path is simply appended to the loader path.
		if(urlPath.indexOf("../") < 0) {
			urlPath = PathUtil.joinPath(fileLoaderPath, urlPath);
		} else {
			String packageName = null;
			if(urlPath != null &&
					urlPath.indexOf("jp.co.sellenix.") >= 0) {
				// Removes every occurrence of that package prefix before splitting.
				packageName = urlPath.replace("jp.co.sellenix.", "");
			} else {
				packageName = urlPath;
			}
			String splitPackageName[] = packageName.split("/");
			Pattern pattern = Pattern.compile("[0-9]*");
			// Needs at least three segments in urlPath and two in fileLoaderPath, or the array
			// indexing throws.
			Matcher matcher = pattern.matcher(splitPackageName[splitPackageName.length-2]);
			if(!matcher.find()) {
				LogUtil.debug("DoenLoadTask::URLPath() リストファイル指定のURLのバージョン番号指定が間違っています");
				urlPath = null;
			} else {
				String splitUrl[] = fileLoaderPath.split("/");
				matcher = pattern.matcher(splitUrl[splitUrl.length-1]);
				if(!matcher.find()) {
					LogUtil.debug("DoenLoadTask::URLPath() リストファイル指定のファイル名のバージョン番号指定が間違っています");
					urlPath = null;
				} else {
					if(fileLoaderPath != null) {
						urlPath = fileLoaderPath;
						// Only the last two segments of the path are replaced.
						splitUrl[splitUrl.length-2] = splitPackageName[splitPackageName.length-3];
						splitUrl[splitUrl.length-1] = splitPackageName[splitPackageName.length-2];
						urlPath = TextUtils.join("/", splitUrl);
						// For example, loader path "base/app/1" and URL
						// "../jp.co.sellenix.game/2/data.bin" give "base/game/2/data.bin".
						urlPath = PathUtil.joinPath(urlPath, splitPackageName[splitPackageName.length-1]);
					}
				}
			}
		}
		return urlPath;
	}

}
