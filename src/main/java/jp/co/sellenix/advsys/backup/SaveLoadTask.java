/*
 * Base for save and load scenes. A mode must be set with setMode2 before execute runs. execute
 * checks the mode and the slot count, snapshots the current slot in Save mode, then calls the
 * subclass hooks getInstance and reset. Whatever happens, the finally block clears the snapshot
 * and calls getFilePath.
 */
package jp.co.sellenix.advsys.backup;

import jp.co.sellenix.advsys.AdvEngine;
import jp.co.sellenix.androidlib.scene.BaseScene;
import jp.co.sellenix.androidlib.util.LogUtil;

public abstract class SaveLoadTask extends BaseScene {
	private SaveLoadMode mode;
	private SaveSlot snapshot;

	public SaveLoadTask(BaseScene parent) {
		super(parent);
		this.mode = SaveLoadMode.None;
		this.snapshot = null;
	}

	public final void setMode2(SaveLoadMode mode) {
		this.mode = mode;
	}

	public final void setSaveData(AdvEngine engine) {
	}

	protected abstract boolean getInstance();

	protected final boolean markFileUsed(int slot) {
		SaveSlot saveSlot = isFileUsed(slot);

		// A missing or out-of-range slot counts as not loaded.
		return saveSlot == null ? false : saveSlot.loaded;
	}

	public final SaveSlot isFileUsed(int slot) {
		// Valid slots run from 0 to getTitle() - 1. Anything else returns null before reaching
		// SaveDataManager.
		if ((slot < 0) || (slot >= getTitle())) {
			return null;
		}
		return SaveDataManager.getSlot(slot);
	}

	protected abstract void getFilePath();

	protected boolean validate(AdvEngine engine) {
		return true;
	}

	protected abstract void reset();

	public final boolean isValid(AdvEngine engine) {
		return validate(engine);
	}

	protected final int getTitle() {
		return SaveDataManager.getSlotCount();
	}

	@Override
	protected final void execute() {
		try {
			if (getMode() == SaveLoadMode.None) {
				LogUtil.error("TaskSaveLoadBase setMode()で動作モードを指定してください");
				return;
			}
			// Load needs at least one slot; a count of zero logs an error and stops before any
			// hook runs.
			if ((getMode() == SaveLoadMode.Load) && (getTitle() <= 0)) {
				LogUtil.error("セーブデータがありません");
				return;
			}
			if (getMode() == SaveLoadMode.Save) {
				this.snapshot = AdvEngine.getCurrentSlot();
			}
			if (!getInstance()) {
				LogUtil.error("TaskSaveLoadBase::OnInit()失敗");
				return;
			}
			reset();
		} finally {
			// Runs even after the early returns above, so getFilePath is called at the end of
			// every execute.
			this.snapshot = null;

			getFilePath();
		}
	}

	public final SaveSlot loadFromFile() {
		// The snapshot is set only by the Save-mode capture and cleared in the finally block, so
		// this can be non-null only while getInstance or reset run.
		return getMode() == SaveLoadMode.Save ? this.snapshot : null;
	}

	public final SaveLoadMode getMode() {
		return this.mode;
	}

	public boolean isReady() {
		return true;
	}

	public boolean canRetry() {
		return true;
	}
}
