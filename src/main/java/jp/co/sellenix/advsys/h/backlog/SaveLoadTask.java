/*
 * Runnable that shows a yes/no confirmation dialog for saving to, or loading from, the slot the
 * owner targeted when the task was built. In save mode it gets a SaveSlot from
 * owner.loadFromFile() and picks normal or overwrite wording by whether the slot already holds a
 * save. In load mode it asks only when the stored slot exists and is loaded. The owner's busy flag
 * is cleared on every path: at once when no dialog can be shown, otherwise by the dismiss listener
 * when the dialog closes. Only the yes buttons do more, by setting the owner's taskDone flag.
 */
package jp.co.sellenix.advsys.h.backlog;

import android.app.AlertDialog;

import jp.co.sellenix.advsys.backup.SaveDataManager;
import jp.co.sellenix.advsys.backup.SaveLoadMode;
import jp.co.sellenix.advsys.backup.SaveSlot;
import jp.co.sellenix.androidlib.DrawableIds;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.util.LogUtil;

class SaveLoadTask implements Runnable {
    final TaskBacklogNormal owner;

    private int slotIndex;

    SaveLoadTask(TaskBacklogNormal owner) {
        this.owner = owner;
        // The slot is fixed here. Later changes to targetIndex do not affect this task.
        slotIndex = owner.targetIndex;
    }

    public void run() {
        String title;
        String message;
        AlertDialog dialog;
        boolean isNewSlot;

        if (owner.getMode() == SaveLoadMode.Save) {
            SaveSlot slot = owner.loadFromFile();
            if (slot != null) {
                // The overwrite title and message are chosen when owner.isFileUsed reports this
                // slot as already loaded.
                isNewSlot = !owner.isFileUsed(slotIndex).loaded;
                title = isNewSlot ? "セーブ確認" : "上書きセーブ確認";
                String slotTitle = (slot.title == null) ? "" : slot.title.trim();
                // A title such as " Day 2 " is trimmed and shown in brackets on a second line; a
                // null or blank title leaves that line empty.
                message = String.format("%sセーブしてよろしいですか？%n%s", isNewSlot ? "" : "上書き", slotTitle.length() > 0 ? "「" + slotTitle + "」" : slotTitle);
                EngineCore.context.getResources();
                dialog = new AlertDialog.Builder(EngineCore.activity)
                    .setIcon(DrawableIds.icon)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton("はい", new SaveOkListener(this))
                    .setNegativeButton("いいえ", new SaveNoListener(this))
                    .setOnCancelListener(new SaveCancelListener(this))
                    .create();
                dialog.setOnDismissListener(new SaveDismissListener(this));
                dialog.show();
            } else {
                LogUtil.error("SaveDataが作成されていない");
                owner.busy = false;
            }
        } else {
            SaveSlot slot = SaveDataManager.getSlot(slotIndex);
            // A missing or unloaded slot has nothing to load, so no dialog is offered and busy is
            // cleared at once.
            if (slot != null && slot.loaded) {
                title = "ロード確認";
                String slotTitle = (slot.title == null) ? "" : slot.title.trim();
                message = String.format("ロードしてよろしいですか？%n%s", slotTitle.length() > 0 ? "「" + slotTitle + "」" : slotTitle);
                EngineCore.context.getResources();
                dialog = new AlertDialog.Builder(EngineCore.activity)
                    .setIcon(DrawableIds.icon)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton("はい", new LoadOkListener(this))
                    .setNegativeButton("いいえ", new LoadNoListener(this))
                    .setOnCancelListener(new LoadCancelListener(this))
                    .create();
                dialog.setOnDismissListener(new LoadDismissListener(this));
                dialog.show();
            } else {
                LogUtil.info("SaveDataが見つからない[" + slotIndex + "番目]");
                owner.busy = false;
            }
        }

        return;
    }
}
