/*
 * Serves streams from the application's bundled assets through the AssetManager of
 * EngineCore.context, prefixing paths with the base path. Returns null when there is no context or
 * the asset cannot be opened, so FileLoader can fall through to its next source.
 */
package jp.co.sellenix.androidlib.io;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

import jp.co.sellenix.androidlib.EngineCore;

public class AssetSource extends DataSource {
	AssetManager assets = null;
	
	/**
	 * AssetManager初期化
	 */
	public AssetSource() {
		if(EngineCore.context != null) {
			assets = EngineCore.context.getAssets();
		}
	}
	
	/**
	 * AssetManager取得 Nullの場合はContextから取得し直す
	 * @return AssetManager
	 */
	private AssetManager getAssets() {
		// Retries on each call while assets is null, so an instance built before the context
		// existed works once it is set.
		if(assets == null &&
				EngineCore.context != null) {
			assets = EngineCore.context.getAssets();
		}
		return assets;
	}

	/* (非 Javadoc)
	 * @see jp.co.sellenix.androidlib.io.DataSource#openStream(java.lang.String)
	 */
	@Override
	public InputStream openStream(String path) {
		InputStream inputStream = null;
		AssetManager assets = getAssets();
		if(assets != null) {
			try {
				inputStream = assets.open(resolvePath(path));
			} catch (IOException e) { }
		}
		return inputStream;
	}
	
    @Override
    public boolean equals(Object obj) {
    	boolean result = false;
    	if(obj instanceof AssetSource) {
    		// Asset sources with the same base path are equal, so FileLoader.addSource skips the
    		// second.
    		result = ((AssetSource)obj).resolvePath("").equals(resolvePath(""));
    	}
    	return result;
	}

}
