/*
 * Lists two targets a setting change can apply to: ALL and TEXT.
 */
package jp.co.sellenix.advsys.advconfig.settings;

/**
 * 変化の対象になるものを定義します.
 */
public enum TextScope {
	ALL,
	TEXT
}
