/*
 * Integer blend-mode codes; ALPHA, ADDITIVE and MULTIPLY are 1, 2 and 4.
 */
package jp.co.sellenix.advsys;

// ブレンドモードの定数
class BlendModes {
	public static int DEFAULT = 0;
	public static int ALPHA = 1;
	public static int ADDITIVE = 2;
	public static int MULTIPLY = 4;
}
