/*
 * Flag access backed by system-wide save data. Subclasses map a flag name to a numeric id, and
 * setFlag and isFlagSet mark or read that id's used mark in SysSaveData. The lower bound, upper
 * bound and availability default to 0, 0 and true.
 */
package jp.co.sellenix.advsys.flag;

import jp.co.sellenix.advsys.save.SysSaveData;

public abstract class FlagBase {

	public int getLowerBound(String flagname) {
		return 0;
	}

	public abstract int getFlagId(String flagname);

	public final void setFlag(String flagname) {
		int id = getFlagId(flagname);
		// システムごとセーブデータみたい
		SysSaveData.getInstance().markFileUsed(id);
	}

	public final boolean isFlagSet(String flagname) {
		int id = getFlagId(flagname);
		// システムごとセーブデータみたい
		return SysSaveData.getInstance().isFileUsed(id);
	}
	
	public boolean isAvailable(String flagname) {
		return true;
	}

	public int getUpperBound(String oid) {
		return 0;
	}

}
