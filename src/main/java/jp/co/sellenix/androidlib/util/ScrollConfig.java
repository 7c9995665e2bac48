/*
 * Config type with no members of its own, offering one shared instance through a static field.
 */
package jp.co.sellenix.androidlib.util;

/**
 * スクロールエンジンの設定クラス.
 * 
 *
 */
public class ScrollConfig
{
	public static ScrollConfig instance = new ScrollConfig();
}
