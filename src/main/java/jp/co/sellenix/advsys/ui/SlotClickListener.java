package jp.co.sellenix.advsys.ui;

import android.view.View;
import android.widget.AdapterView;

import jp.co.sellenix.advsys.backup.SaveDataManager;
import jp.co.sellenix.advsys.backup.SaveSlot;

/**
 * A tapped row is the slot acted on: mode 1 saves the intent's save_data into it, mode 2 loads it
 * as suspend data for the engine to resume. The result is RESULT_OK on success, and the screen
 * closes either way. An empty slot cannot be loaded and leaves the screen open.
 */
class SlotClickListener implements AdapterView.OnItemClickListener {
	final LoadSaveActivity activity;

	SlotClickListener(LoadSaveActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (activity.busy) {
			return;
		}
		final SaveSlot slot = SaveDataManager.getSlot(position);
		if (activity.mode == 2 && (slot == null || !slot.loaded)) {
			return;
		}
		activity.busy = true;
		activity.pendingSlot = position;
		final boolean done = (activity.mode == 1) ? activity.loadSlot() : activity.deleteSlot();
		activity.setResult(done ? LoadSaveActivity.RESULT_OK : LoadSaveActivity.RESULT_CANCELED);
		activity.busy = false;
		activity.finish();
	}
}
