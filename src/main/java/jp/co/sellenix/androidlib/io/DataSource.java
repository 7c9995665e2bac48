package jp.co.sellenix.androidlib.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base for places files are read from. openStream returns null when the path cannot be opened.
 */
public abstract class DataSource {
	protected String basePath = null;

	/**
	 * コンストラクタ デフォルトではBasePathはnull設定
	 */
	public DataSource() {
		this(null);
	}
	
	/**
	 * コンストラクタ
	 * BasePathには引数を / で終端された文字列にして設定する。
	 * @param path
	 */
	public DataSource(String path) {
		setBasePath(path);
	}

	/**
	 * パス名から解決してInputStreamを作成する
	 * @param path String
	 * @return InputStream 開けない場合はnull
	 */
	public abstract InputStream openStream(String path);
	
	/**
	 * ベースとなるパス設定
	 * @param path String ベースとするパス
	 */
	final public void setBasePath(String path) {
		basePath = path;
		// Appends a separator so resolvePath can concatenate directly: "data" becomes "data/", and
		// "a.png" then resolves to "data/a.png". An empty string throws here.
		if(basePath != null &&
				basePath.charAt(basePath.length() - 1) != File.separatorChar) {
			basePath += File.separator;
		}
	}

	/**
	 * パスからファイルを読み込む
	 * readBytes(path, null)のラッパー
	 * @param path String
	 */
	final public byte[] readFile(String path) {
		return readBytes(path, null);
	}
	
	/**
	 * パス名を解決する パス名はBasePathがnullでなければBasePath + pathとする
	 * @param path パス
	 */
	protected final String resolvePath(String path) {
		String resolvePath = path;
		if(basePath != null) {
			resolvePath = basePath + resolvePath;
		}
		return resolvePath;
	}
	
	/**
	 * ファイルから読み込みを実行する
	 * @param path String ファイルパス
	 * @param buffer byte[] 読み込みバッファ nullの場合は読み込みしたいファイルサイズで自動生成する サイズ不足の場合はバッファ長まで読み込む
	 * @return byte[] 失敗の場合はnull
	 */
	private synchronized byte[] readBytes(String path, byte[] buffer) {
		InputStream inputStream = openStream(path);
		if(inputStream  != null)
		{
		    try
		    {
			    int bufLen;
			    int len;					//読み込みバイト数
				int offset;					//読み込み位置
			    
		    	// The size comes from a single available() call. A stream reporting 0 yields an
		    	// empty array, not null.
		    	bufLen = inputStream.available();	//読み込みサイズ
			    if(buffer != null) {
			    	if (buffer.length < bufLen) {
			    		bufLen = buffer.length;
			    	}
			    } else {
		    		buffer = new byte[bufLen];
		    	}
			    
		    	offset = 0;    	
		    	// Loops because read may return fewer bytes than asked. A -1 stops early and
		    	// leaves the rest of the buffer as it was.
		    	while(bufLen > 0) {
		    		//入力ストリームから読み込み
		    		if ((len = inputStream.read(buffer, offset, bufLen)) < 0) {
		    			break;
		    		}
		    		offset += len;
		    		bufLen -= len;
		    	}
		    }
		    catch(IOException e)
		    {
		        // Any failure returns null, so the caller can try another source.
		        buffer = null;
		    }
		    catch(Exception e) {
		        buffer = null;
		    }
		    finally
		    {
		        try {
					inputStream.close();
				} catch (IOException e) {
		        }
		    }
		} else {
			buffer = null;
		}
	    
	    return buffer;
	}


}
