/*
 * Lists two targets a setting change can apply to: ALL and NON_FILESEL.
 */
package jp.co.sellenix.advsys.advconfig.settings;

/**
 * 変化の対象になるものを定義します.
 */
public enum FileSelectScope {
	ALL,
	NON_FILESEL
}
