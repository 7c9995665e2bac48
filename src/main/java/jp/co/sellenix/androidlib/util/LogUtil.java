/*
 * Logs through one TaggedLog tagged PROT, turning null messages into empty strings. info and debug
 * are skipped unless EngineCore.debugMode is set; error goes straight to the logger.
 */
package jp.co.sellenix.androidlib.util;

import jp.co.sellenix.androidlib.EngineCore;

public class LogUtil {
	private static TaggedLog logger = new TaggedLog("PROT");
	
	public static void info(String str)
	{
		if (EngineCore.debugMode) {
			str = (str == null) ? "" : str;
			logger.info(str);
		}
	}

	public static void error(String str)
	{
		str = (str == null) ? "" : str;
		logger.error(str);
	}

	public static void debug(String str)
	{
		if (EngineCore.debugMode) {
			str = (str == null) ? "" : str;
			logger.debug(str);
		}
	}
}
