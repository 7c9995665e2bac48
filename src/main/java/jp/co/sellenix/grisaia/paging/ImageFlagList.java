/*
 * Tracks which images in a named list are marked as used in the save data. The constructor copies
 * the names. resolveIds then maps each name to a flag id through FlagBase, and refreshFlags reads
 * each id from the SysSaveData singleton into per-image flags, a count of set flags and an any-set
 * flag. resolveIds must run before refreshFlags; until then the id array is zero-filled, so every
 * entry is checked against id 0.
 */
package jp.co.sellenix.grisaia.paging;

import jp.co.sellenix.advsys.flag.FlagBase;
import jp.co.sellenix.advsys.save.SysSaveData;
import jp.co.sellenix.androidlib.util.LogUtil;

public class ImageFlagList {
	private int groupId = 0;
	private boolean allFlag = false;
	private String[] names = null;
	private int[] indices = null;
	private boolean[] flags = null;
	private boolean anyFlag = false;
	private int flagCount = 0;

	public ImageFlagList(int id, String[] srcList) {
		this.groupId = id;
		if (srcList != null) {
			int i = srcList.length;
			this.names = new String[i];
			for (int j = 0; j < i; j++) {
				this.names[j] = new String(srcList[j]);
			}
			this.indices = new int[i];
			this.anyFlag = false;
			this.flags = new boolean[i];
			for (int j = 0; j < i; j++) {
				this.flags[j] = false;
			}
			this.flagCount = 0;
		}
	}

	/**
	 * Accepts a null FlagBase only by logging it and returning, which leaves the ids unchanged.
	 */
	public final void resolveIds(FlagBase saveData) {
		if (saveData == null) {
			LogUtil.error("リストオブジェクトがnullっす");
			return;
		}
		int i = size();
		// Grows the id array when it is shorter than the name list; a longer array is kept as it
		// is.
		if (this.indices == null) {
			this.indices = new int[i];
		} else if (this.indices.length < i) {
			this.indices = null;
			this.indices = new int[i];
		}
		for (int j = 0; j < i; j++) {
			int k = saveData.getFlagId(this.names[j]);
			// An unknown name yields -1, which is logged and still stored, so refreshFlags later
			// asks about id -1.
			if (k == -1) {
				LogUtil.error("ファイルがない" + k + " [" + this.names[j] + "]");
			}
			this.indices[j] = k;
		}
	}

	public final boolean isAnySet() {
		if (this.allFlag) {
			return true;
		}
		return this.anyFlag;
	}

	/**
	 * An index at or past the end returns false instead of throwing.
	 */
	public boolean isFlagSet(int i) {
		if (this.flags != null) {
			if (this.allFlag) {
				return true;
			}
			if (i <= this.flags.length - 1) {
				return this.flags[i];
			}
			return false;
		}
		return false;
	}

	/**
	 * Returns null for any index at or past size().
	 */
	public String getName(int i) {
		if (size() <= i) {
			return null;
		}
		return this.names[i];
	}

	/**
	 * Recounts from zero on each call, so the results match the current save state: 5 ids of which
	 * 2 are used give flagCount 2 and anyFlag true.
	 */
	public void refreshFlags() {
		this.flagCount = 0;
		this.anyFlag = false;
		if (this.indices != null) {
			SysSaveData localSysSaveData = SysSaveData.getInstance();
			for (int i = 0; i < this.indices.length; i++) {
				boolean bool = localSysSaveData.isFileUsed(this.indices[i]);
				if (bool == true) {
					this.anyFlag = true;
					this.flags[i] = true;
					this.flagCount += 1;
				} else if (bool == false) {
					this.flags[i] = false;
				}
				LogUtil.debug("CG Verify [" + i + "] Check:" + this.names[i] + " flag:" + bool);
			}
		}
	}

	/**
	 * Number of flags set by the last refreshFlags, or the full list length when allFlag is on.
	 */
	public int getCount() {
		if (this.allFlag) {
			return this.names.length;
		}
		return this.flagCount;
	}

	/**
	 * Zero when the list was built from a null array.
	 */
	public int size() {
		if (this.names == null) {
			return 0;
		}
		return this.names.length;
	}

}
