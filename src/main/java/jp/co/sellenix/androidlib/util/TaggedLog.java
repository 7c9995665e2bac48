/*
 * Sends messages to Android's Log under a fixed tag at info, error or debug level, each only when
 * EngineCore.debugMode is set, with null messages replaced by empty strings.
 */
package jp.co.sellenix.androidlib.util;

import android.util.Log;
import jp.co.sellenix.androidlib.EngineCore;

public class TaggedLog
{
	private String tag;
	
	public TaggedLog(String tag)
	{
		this.tag = tag;
	}

	public final void info(String str)
	{
		if (EngineCore.debugMode) {
			str = (str == null) ? "" : str;
			Log.i(tag, str);
		}
	}

	public final void error(String str)
	{
		// Errors are also dropped when debugMode is off, so LogUtil.error is silent then.
		if (EngineCore.debugMode) {
			str = (str == null) ? "" : str;
			Log.e(tag, str);
		}
	}

	public final void debug(String str)
	{
		if (EngineCore.debugMode) {
			str = (str == null) ? "" : str;
			Log.d(tag, str);
		}
	}
}
