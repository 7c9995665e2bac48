/*
 * Runs a text menu. execute draws a solid background and one TextArea per entry, registers a focus
 * rectangle for each entry plus an extra EXIT rectangle, then polls the focused index every frame.
 * Choosing an entry hides the menu, starts that entry's scene and waits while it is active.
 * Choosing EXIT, an entry with a null scene, or a stop ends the loop, after which releaseResources
 * frees everything. getInstance must run before the drawing code, because it creates the loader,
 * the sprite array and the background.
 */
package jp.co.sellenix.grisaia.gallery;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.TextArea;
import jp.co.sellenix.androidlib.scene.BaseScene;
import jp.co.sellenix.androidlib.util.FocusNavigator;
import jp.co.sellenix.androidlib.util.LogUtil;

//メインメニュー画面の基底
public class SceneMenu extends BaseScene {
	
	// メニューの項目
	MenuEntry[] entries = {
		new MenuEntry(this, "タイトル画面", new TitleTask(this), false),
		new MenuEntry(this, "ＣＧモード", new CgSelectScreen(this)),
		new MenuEntry(this, "音楽鑑賞モード", new TitleMenu(this)),
		new MenuEntry(this, "ＡＤＶモード", new ScriptRunner(this, "scr/zDebug.psb"), false),
		new MenuEntry(this, "イベントテスト", new EventSelectTask(this), false),
	};
	
	FocusNavigator loader = null;
	TextArea[] entrySprites = null;
	Sprite background = null;

	public SceneMenu(BaseScene parent) {
		super(parent);
	}
	
	/**
	 * The loader is kept if it exists, but the sprite array and background are recreated on each
	 * call. The result is always true.
	 */
	public boolean getInstance()
	{
		boolean res = true;
		
		// フォーカス制御インスタンスの生成
		if (loader == null) {
			loader = new FocusNavigator();
		}
		
		// 文字表示スプライトの生成
		entrySprites = new TextArea[entries.length];
		background = new Sprite();
		return res;
	}
	
	/**
	 * Each part is null-checked, so this can run even if getInstance never ran.
	 */
	public void releaseResources()
	{
		// フォーカス制御インスタンスの破棄
		if (loader != null) {
			loader.reset();
			loader = null;
		}
		
		// 文字表示スプライトの破棄
		for (int i = 0; i < entries.length; i++) {
			if ((entrySprites != null)&&(entrySprites[i] != null)) {
				entrySprites[i].close();
				entrySprites[i] = null;
			}
		}
		if (background != null) {
			background.close();
			background = null;
		}
	}	

	@Override
	protected void execute() {

		getInstance();
		
		int zOrder = getLayer();
		int textZOrder = zOrder-1;
		
		int vpW = EngineCore.viewport.getLogicalWidth();
		int vpH = EngineCore.viewport.getLogicalHeight();
		
		// 背景
		background.initSize(vpW,  vpH, zOrder);
		background.setRgb(60, 60, 128);
		background.setOffset(0, 0);
		background.setAlpha(255);
		background.setEnabled(true);
		
		// フォーカス領域の設定
		int x = 100;
		// Rows start at y 30 and step by 50, so the five entries sit at 30, 80, 130, 180 and 230.
		int y = 30;
		loader.reset();
		
		int max = entries.length;
		for (int i = 0; i < max; i++) {
			// 文字表示初期
			entrySprites[i] = new TextArea(28, 100, y, 800, 480);
			entrySprites[i].setText(entries[i].label);
			entrySprites[i].setBufferSize(textZOrder);
			entrySprites[i].setAlpha(255);
			entrySprites[i].setEnabled(true);
			
			int width = entrySprites[i].getVisibleCount()*28;	// モジサイズ 28px 共通？
			int height = 40;
			loader.addItem(x, y, width, height, -1, -1, -1, -1);
			y += 50;
		}			
		// EXITボタンもフォーカス追加
		loader.addItem(0, 440, 800, 40, -1, -1, -1, -1);

		boolean terminated = false;
		while (canContinue() && (!terminated)) {
			int id = loader.getFocusedIndex();
			// 項目が選択されたら子画面を実行
			if (id != -1 && id != max) {
				LogUtil.debug("Select:" + id);
				if (entries[id].screen == null) {
					break;
				}
				background.setEnabled(false);
				for (int i = 0; i < max; i++) {
					entrySprites[i].setEnabled(false);
				}
				BaseScene child = entries[id].screen;
				child.start();
				while (child.isActive() && canContinue() && !terminated) {
					yieldNode();
					loader.update();
					if (shouldStop()) {
						terminated = true;
						break;
					}
				}
				// Clears the selection before the menu is redrawn. The menu is only re-enabled if
				// no stop came during the child scene.
				loader.setFocusedId(-1);
				if (!terminated) {
					background.setEnabled(true);
					for (int i = 0; i < max; i++) {
						entrySprites[i].setAlpha(255);
						entrySprites[i].setEnabled(true);
					}
				}
			}
			
			// EXITボタンが選択されたらメニューを終了
			if (id == max) {
				break;
			}
	    	loader.update();

			yieldNode();
			if (shouldStop()) {
				break;
			}
		}
		
		releaseResources();
	}
	
}
