/*
 * Builds the options menu for the current adventure-engine state and reacts to its one custom
 * item. rebuildMenu clears and refills the Menu from AdvActivity's state, the EngineCore flags,
 * the current save slot and the backlog, and disables the entries those flags rule out.
 * handleMenuItem acts only on item id 23, the back entry added in the two replay states, by
 * posting a confirmation message to the engine.
 */
package jp.co.sellenix.grisaia;

import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import jp.co.sellenix.advsys.AdvEngine;
import jp.co.sellenix.advsys.ui.AdvAction;
import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.advsys.ui.MenuBuilder;
import jp.co.sellenix.androidlib.EngineCore;

/**
 * ゲーム中の〈メニュー〉ボタンによるオプション機能の構築と処理を実装する<code>MenuBuilder</code>の派生クラスです。
 */
public class GameMenu extends MenuBuilder {

	@Override
	public boolean handleMenuItem(MenuItem item) {
		// Only id 23 is handled here; any other id falls through and the method still returns
		// true.
		switch (item.getItemId()) {
		case 23: {
			// Title and body stay null in any state other than the two replay states, and are
			// posted as null.
			String title1 = null;
			String msg1 = null;
			if (AdvActivity.getState() == AdvAction.InADVReplayA) {
				title1 = "メニューへ戻る";
				msg1 = "メニューへ戻ります。よろしいですか？";
			} else if (AdvActivity.getState() == AdvAction.InADVReplayB) {
				title1 = "メニューへ戻る";
				msg1 = "メニューへ戻ります。よろしいですか？";
			}
			// タイトルと本文を添えて確認メッセージを送る
			EngineCore.postMessage(24, 0, 0, new String[] { title1, msg1 });
			break;
		}
		}
		return true;
	}

	@Override
	public void rebuildMenu(Menu menu) {
		// The flags are read once, before the menu is cleared: st001 mirrors glFinishEnabled,
		// st002 is true when no save slot is current, and st003 is true when there is no backlog.
		AdvAction state = AdvActivity.getState();
		boolean st001 = EngineCore.glFinishEnabled;
		boolean st002 = AdvEngine.getCurrentSlot() == null;
		boolean st003 = !AdvEngine.hasBackLog();
		
		//
		// 現在の状態に応じたメニュー項目を構築します。
		// メニュー項目はMenuインターフェイスで取り扱います。
		//
		menu.clear();
		System.gc(); //メニュー呼び出しのついでにガベージコレクションも起動_(:3)∠)
		
		// チェッカー種別が5のときはデータチェック関連の項目を出さない
		boolean hideDataCheck = EngineCore.activity.licenseChecker.getCheckerType() == 5;
		
		// The title screen gets load, settings, help, an optional data check, an "その他" submenu (id
		// 12) holding export, import and the optional download delete, then exit.
		if (state == AdvAction.InTitle) {
			menu.add(0, 1, 0, "ロード").setIcon(android.R.drawable.ic_menu_upload);
			menu.add(0, 2, 0, "環境設定").setIcon(android.R.drawable.ic_menu_preferences);
			menu.add(0, 4, 0, "操作説明").setIcon(android.R.drawable.ic_menu_info_details);
			
			if (!hideDataCheck) {
				menu.add(0, 8, 0, "データチェック").setIcon(android.R.drawable.ic_menu_agenda);
			}
			
			SubMenu subMenu = menu.addSubMenu(0, 12, 0, "その他").setIcon(android.R.drawable.ic_menu_more);
			
			subMenu.add(0, 11, 0, "セーブデータエクスポート").setIcon(android.R.drawable.ic_input_get);
			subMenu.add(0, 10, 0, "セーブデータインポート").setIcon(android.R.drawable.ic_input_get);
			if (!hideDataCheck) {
				subMenu.add(0, 20, 0, "ダウンロードデータの削除").setIcon(android.R.drawable.ic_input_get);
			}
			
			menu.add(0, 7, 0, "アプリ終了").setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		}
		else if (state == AdvAction.InADV) {
			menu.add(0, 0, 0, "セーブ").setIcon(android.R.drawable.ic_menu_save);
			menu.add(0, 1, 0, "ロード").setIcon(android.R.drawable.ic_menu_upload);
			menu.add(0, 3, 0, "バックログ").setIcon(android.R.drawable.ic_menu_recent_history);
			menu.add(0, 2, 0, "環境設定").setIcon(android.R.drawable.ic_menu_preferences);
			menu.add(0, 4, 0, "操作説明").setIcon(android.R.drawable.ic_menu_info_details);
			menu.add(0, 6, 0, "タイトル画面へ戻る").setIcon(android.R.drawable.ic_menu_revert);
			
			// While glFinishEnabled is set, load and settings are disabled; save also needs a
			// current slot, and backlog needs a non-empty log.
			if (st001){
				menu.findItem(1).setEnabled(false);
				menu.findItem(2).setEnabled(false);
			}
			
			if (st001 | st002){
				menu.findItem(0).setEnabled(false);
			}
			
			if (st001 | st003){
				menu.findItem(3).setEnabled(false);
			}
		}
		else if (state == AdvAction.InADVReplayA) {
				menu.add(0, 3, 0, "バックログ").setIcon(android.R.drawable.ic_menu_recent_history);
				menu.add(0, 2, 0, "環境設定").setIcon(android.R.drawable.ic_menu_preferences);
				menu.add(0, 4, 0, "操作説明").setIcon(android.R.drawable.ic_menu_info_details);
				// Id 23 is the entry that handleMenuItem turns into the return-to-menu
				// confirmation.
				menu.add(0, 23, 0, "戻る").setIcon(android.R.drawable.ic_menu_revert);
				
				if (st001 | st003){
					menu.findItem(3).setEnabled(false);
				}
				
				if (st001){
					menu.findItem(2).setEnabled(false);
				}
			}
		else if (state == AdvAction.InADVReplayB) {
			menu.add(0, 4, 0, "操作説明").setIcon(android.R.drawable.ic_menu_info_details);
			menu.add(0, 23, 0, "戻る").setIcon(android.R.drawable.ic_menu_revert);
		}
		else {
			// Any other state gets only help and exit.
			menu.add(0, 4, 0, "操作説明").setIcon(android.R.drawable.ic_menu_info_details);
			menu.add(0, 7, 0, "アプリ終了").setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		}
	}
}
