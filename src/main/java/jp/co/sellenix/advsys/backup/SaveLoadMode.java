package jp.co.sellenix.advsys.backup;

/**
 * What a save/load screen does with the slot picked.
 */
public enum SaveLoadMode {
	None,
	Save,
	Load,
}
