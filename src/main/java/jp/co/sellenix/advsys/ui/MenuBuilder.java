/*
 * Fills the options menu according to the activity's state: title screen, in game, or a minimal
 * fallback. rebuildMenu clears the menu and delegates to one of three add methods; in game it then
 * disables items based on engine flags. The title and minimal sets leave out Quit and the extra
 * items when a current engine reports mode 240. Item IDs are the public constants, and
 * handleMenuItem here only returns true.
 */
package jp.co.sellenix.advsys.ui;

import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import jp.co.sellenix.advsys.AdvEngine;
import jp.co.sellenix.androidlib.EngineCore;

/**
 * ゲーム時メニューの共通クラス。<br />
 */
public class MenuBuilder {
    /**
     * Item IDs passed to menu.add and looked up with findItem in rebuildMenu; within a built menu
     * each ID is added at most once.
     */
    public static final int MENUID_SAVE = 0;
    public static final int MENUID_LOAD = 1;
    public static final int MENUID_CONFIG = 2;
    public static final int MENUID_BACKLOG = 3;
    public static final int MENUID_HELP = 4;

    /**
     * "タイトル画面へ戻る"
     */
    private static final int MENUID_RETRUN_TO_TITLE = 6;

    /**
     * "アプリ終了"
     */
    public static final int MENUID_QUIT = 7;

    public static final int MENUID_DATA_CHECK = 8;
    public static final int MENUID_PRODUCT_PURCHASE = 9;
    public static final int MENUID_SAVE_DATA_IMPORT = 10;
    public static final int MENUID_SAVE_DATA_EXPORT = 11;
    public static final int MENUID_OTHER = 12;
    public static final int MENUID_DOWNLOAD_REMOVE = 20;

    /**
     * Title-screen menu: Load, Config and Help are always added; the rest only when there is no
     * engine or its mode isn't 240.
     */
    protected final void addTitleMenuItems(Menu menu) {
        menu.add(Menu.NONE, MENUID_LOAD, Menu.NONE, "ロード").setIcon(android.R.drawable.ic_menu_upload);
        menu.add(Menu.NONE, MENUID_CONFIG, Menu.NONE, "コンフィグ").setIcon(android.R.drawable.ic_menu_preferences);
        menu.add(Menu.NONE, MENUID_HELP, Menu.NONE, "操作説明").setIcon(android.R.drawable.ic_menu_info_details);
        if (AdvEngine.current == null || AdvEngine.current.getMode() != 240) {
            // With billing present, the top level offers the purchase item and Data Check moves
            // into the Other submenu; without billing, Data Check sits at the top level.
            if (EngineCore.activity.billing != null) {
                menu.add(Menu.NONE, MENUID_PRODUCT_PURCHASE, Menu.NONE, "プレイチケット購入").setIcon(
                        android.R.drawable.ic_input_get);
            } else {
                menu.add(Menu.NONE, MENUID_DATA_CHECK, Menu.NONE, "データチェック").setIcon(
                        android.R.drawable.ic_menu_agenda);
            }
            // The Other submenu exists when the title menu flag is set or billing exists, and it
            // then always gets the download-removal item. Example: billing null and flag true give
            // Other with export, import and removal.
            if (AdvActivity.titleMenuEnabled || EngineCore.activity.billing != null) {
                SubMenu sub = menu.addSubMenu(Menu.NONE, MENUID_OTHER, Menu.NONE, "その他").setIcon(
                        android.R.drawable.ic_menu_more);
                if (EngineCore.activity.billing != null) {
                    sub.add(Menu.NONE, MENUID_DATA_CHECK, Menu.NONE, "データチェック").setIcon(
                            android.R.drawable.ic_menu_agenda);
                }
                if (AdvActivity.titleMenuEnabled) {
                    sub.add(Menu.NONE, MENUID_SAVE_DATA_EXPORT, Menu.NONE, "セーブデータエクスポート").setIcon(
                            android.R.drawable.ic_input_get);
                    sub.add(Menu.NONE, MENUID_SAVE_DATA_IMPORT, Menu.NONE, "セーブデータインポート").setIcon(
                            android.R.drawable.ic_input_get);
                }
                sub.add(Menu.NONE, MENUID_DOWNLOAD_REMOVE, Menu.NONE, "ダウンロードデータの削除").setIcon(
                        android.R.drawable.ic_input_get);
            }
            menu.add(Menu.NONE, MENUID_QUIT, Menu.NONE, "アプリ終了").setIcon(
                    android.R.drawable.ic_menu_close_clear_cancel);
        }
    }

    /**
     * Reports every item as handled and does nothing else.
     */
    public boolean handleMenuItem(MenuItem mi) {
        return true;
    }

    /**
     * rebuildMenu calls setEnabled on findItem results for Save, Load, Backlog and Config, so all
     * four must stay in this set.
     */
    protected final void addGameMenuItems(Menu menu) {
        menu.add(Menu.NONE, MENUID_SAVE, Menu.NONE, "セーブ").setIcon(android.R.drawable.ic_menu_save);
        menu.add(Menu.NONE, MENUID_LOAD, Menu.NONE, "ロード").setIcon(android.R.drawable.ic_menu_upload);
        menu.add(Menu.NONE, MENUID_BACKLOG, Menu.NONE, "バックログ").setIcon(
                android.R.drawable.ic_menu_recent_history);
        menu.add(Menu.NONE, MENUID_CONFIG, Menu.NONE, "コンフィグ").setIcon(android.R.drawable.ic_menu_preferences);
        menu.add(Menu.NONE, MENUID_HELP, Menu.NONE, "操作説明").setIcon(android.R.drawable.ic_menu_info_details);
        menu.add(Menu.NONE, MENUID_RETRUN_TO_TITLE, Menu.NONE, "タイトル画面へ戻る").setIcon(
                android.R.drawable.ic_menu_revert);
    }

    /**
     * Fallback for any state other than title or in game: Help, plus Quit under the same mode-240
     * rule as the title menu.
     */
    protected final void addMinimalMenuItems(Menu menu) {
        menu.add(Menu.NONE, MENUID_HELP, Menu.NONE, "操作説明").setIcon(android.R.drawable.ic_menu_info_details);
        if (AdvEngine.current == null || AdvEngine.current.getMode() != 240) {
            menu.add(Menu.NONE, MENUID_QUIT, Menu.NONE, "アプリ終了").setIcon(
                    android.R.drawable.ic_menu_close_clear_cancel);
        }
    }

    public void rebuildMenu(Menu menu) {
        AdvAction ps = AdvActivity.getState();
        // When set, this flag disables Load, Config, Save and Backlog in game.
        boolean disableFinish = EngineCore.glFinishEnabled;
        boolean isNoSaveData = (AdvEngine.getCurrentSlot() == null);
        boolean isNoBackLogData = !AdvEngine.hasBackLog();

        // Clearing first means repeated rebuilds do not duplicate items; System.gc() only requests
        // a collection, which the VM may ignore.
        menu.clear();
        System.gc();

        if (ps == AdvAction.InTitle) {
            addTitleMenuItems(menu);
        } else if (ps == AdvAction.InADV) {
            addGameMenuItems(menu);
            if (disableFinish) {
                menu.findItem(MENUID_LOAD).setEnabled(false);
                menu.findItem(MENUID_CONFIG).setEnabled(false);
            }
            // Example: flag false, no current slot, backlog present: only Save is disabled, and
            // Load, Config and Backlog stay enabled.
            if (disableFinish || isNoSaveData) {
                menu.findItem(MENUID_SAVE).setEnabled(false);
            }
            if (disableFinish || isNoBackLogData) {
                menu.findItem(MENUID_BACKLOG).setEnabled(false);
            }
        } else {
            addMinimalMenuItems(menu);
        }
    }
}
