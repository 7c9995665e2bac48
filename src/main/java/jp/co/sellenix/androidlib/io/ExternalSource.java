/*
 * Opens files on external storage by joining a root directory, the base path and the requested
 * path. The root is static and shared by every instance. The default constructor fills it from
 * Environment only while it is still null, and the two-argument constructor overwrites it for all
 * instances, so whichever runs first decides the root.
 */
package jp.co.sellenix.androidlib.io;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import jp.co.sellenix.androidlib.util.LogUtil;

public class ExternalSource extends DataSource {
	static String rootPath = null;
	
	/**
	 * コンストラクタ
	 */
	public ExternalSource() {
		super();
		initRoot();
	}
	
	/**
	 * コンストラクタ
	 * @param root 外部ストレージのルートパス
	 * @param path アプリケーションのデータ格納パス
	 */
	public ExternalSource(String path, String root) {
		super(path);
		rootPath = root;
		if(rootPath.charAt(rootPath.length() - 1) != File.separatorChar) {
			rootPath += File.separator;
		}
	}
	
	/**
	 * 外部ストレージのルートパスを初期化する
	 */
	private void initRoot() {
		if(rootPath == null) {
			try {
				// Resolved only once, on the first default construction. Failures fall back
				// to the absolute path.
				rootPath = Environment.getExternalStorageDirectory().getCanonicalPath();
			} catch (IOException e) {
				LogUtil.error("getCanonicalPath IOException" + e);
				rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			} catch (Exception e) {
				LogUtil.error("getCanonicalPath Exception::" + e);
				rootPath =  Environment.getExternalStorageDirectory().getAbsolutePath();
			}
			if(rootPath.charAt(rootPath.length() - 1) != File.separatorChar) {
				rootPath += File.separator;
			}
		}
	}
	
	/* (非 Javadoc)
	 * @see jp.co.sellenix.androidlib.io.DataSource#openStream(java.lang.String)
	 */
	@Override
	public InputStream openStream(String path) {
		InputStream inputStream = null;
	    try
	    {
	    	// A null or blank path returns null without touching the file system.
	    	if(path != null &&
	    			path.trim().length() > 0) {
	    		String fullPath = resolvePath(path).trim();
	    		// For example, root "/sdcard/", base "app/" and path "img/a.png" give
	    		// "/sdcard/app/img/a.png". joinPath keeps a single separator where the parts meet.
	    		fullPath = PathUtil.joinPath(rootPath, fullPath);
		    	inputStream = new FileInputStream(fullPath);
			    if(inputStream == null) {
			    	inputStream = null;
			    }
	    	}
	    }
	    catch (FileNotFoundException e) {
	    	inputStream = null;
	    } catch (IOException e) {
		}
	    
	    return inputStream;
	}
	
    @Override
    public boolean equals(Object obj) {
    	boolean result = false;
    	if(obj instanceof ExternalSource) {
    		// Equality compares base paths only, not the shared root.
    		result = ((ExternalSource)obj).resolvePath("").equals(resolvePath(""));
    	}
    	return result;
	}
}
