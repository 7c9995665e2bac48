/*
 * Keeps a process-wide, ordered list of data sources and tries each in turn for a path, returning
 * the first stream or byte array found. The list starts with an AssetSource and then a FileSource,
 * so an asset hides a file with the same path, and sources added later are tried only after these
 * two. Every access holds the list's lock, so an addition cannot interleave with a lookup.
 */
package jp.co.sellenix.androidlib.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.util.LogUtil;

public class FileLoader {
	private static DataSource assetSource;
	private static DataSource fileSource;
	private static List source;
	
	static {
		assetSource = null;
		fileSource = null;
		source = Collections.synchronizedList(new ArrayList());
		source.add(assetSource = new AssetSource());
		source.add(fileSource = new FileSource());	
	}

	/**
	 * スレッドセーフでデータソースを追加設定する
	 * @param dataSource
	 */
	public static void addSource(DataSource dataSource) {
		if(dataSource != null) {
			synchronized(source) {
				// contains uses each source's equals, so a second source with the same base path,
				// or any second FileSource, is not added.
				if(!source.contains(dataSource)) {
					source.add(dataSource);
				}
			}
		}
	}
	
	/**
	 * ファイルの存在チェック
	 * @param path String ファイルのパス
	 * @return true ファイルが存在した場合
	 */
	public static boolean exists(String path) {
		boolean existFlag = false;
		InputStream checkStream = open(path);
		if(checkStream != null) {
			existFlag = true;
			try {
				checkStream.close();
			} catch (IOException e) { }
		}
		return existFlag;
	}
	
	/**
	 * InputStreamを取得する 取得できない場合はnull
	 * @param path String path
	 * @return InputStream
	 */
	public static InputStream open(String path) {
		InputStream openStream = null;
		// Iterating a synchronized list still needs its lock held by hand.
		synchronized(source) {
			for(Iterator iterator = source.iterator();
					iterator.hasNext() &&
						openStream == null;
					) {
				DataSource dataSource = (DataSource)iterator.next();
				openStream = dataSource.openStream(path);
			}
		}
		if(EngineCore.debugMode &&
				openStream == null) {
			LogUtil.error("ファイルが存在しません：FileLoader.getInputStream(" + path + ")");
		}
		return openStream;
	}

	/**
	 * ファイル名読み込みを実行する
	 * @param path String ファイル名
	 * @return byte[] 読み込み成功時は byte[] 失敗時は null
	 */
	public static byte[] read(String path) {
		byte[] loadBuff = null;
		synchronized(source) {
			for(Iterator iterator = source.iterator();
					iterator.hasNext() &&
						loadBuff == null;
					) {
				DataSource dataSource = (DataSource)iterator.next();
				// readFile returns null on any failure, so a read error in one source also falls
				// through to the next.
				loadBuff = dataSource.readFile(path);
			}
		}	
		if(EngineCore.debugMode &&
				loadBuff == null) {
			LogUtil.error("ファイルが存在しません：FileLoader.read(" + path + ")");
		}
		return loadBuff;
	}
}
