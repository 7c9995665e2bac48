/*
 * Lists four targets a setting change can apply to, from ALL through BGM_SE_SYS.
 */
package jp.co.sellenix.advsys.advconfig.settings;

/**
 * 変化の対象になるものを定義します.
 */
public enum AudioScope {
	ALL,
	VOICE_BGM_SE,
	BGM_SE,
	BGM_SE_SYS
}
