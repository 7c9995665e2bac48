/*
 * showChoices builds a themed bar and a centered text area for each choice and fades them in. It
 * then loops once per yieldNode() while a pulsing highlight follows the FocusNavigator's focus,
 * and on confirmation fades the other choices out and then the chosen one. The result is stored
 * one higher than the item index, so getCurrentIndex subtracts 1 and -1 means no choice.
 * initOverlay must run first, because the pointer is used without a null check.
 */
package jp.co.sellenix.grisaia.data;

import jp.co.sellenix.advsys.AdvEngine;
import jp.co.sellenix.advsys.choice.ChoiceItem;
import jp.co.sellenix.advsys.choice.ChoiceList;
import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SysSaveData;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.TextArea;
import jp.co.sellenix.androidlib.util.FocusNavigator;
import jp.co.sellenix.androidlib.util.PointerSelector;

/** 選択肢実装部 */
public class SelectionScene extends ChoiceList {

	public static final int[] defaultColor = new int[] { 112, 112, 112 };
	public static ChoiceTable sharedData = new ChoiceTable();

	/** 表示するset情報 */
	private SaveData settings = SysSaveData.getInstance().footer;
	/** キーフォーカス用 */
	FocusNavigator cursor = null;
	PointerSelector pointer = null;

	/**
	 * dimmed selects the greyed style for disabled items, and showChoices resets it to false.
	 */
	boolean dimmed = false;

	/** テキストエンジンコールバック */
	AdvEngine callback = null;

	@Override
	protected void onChoiceSelected(int index) {
	}

	public void setCallback(AdvEngine e) {
		this.callback = e;
	}

	@Override
	public int getCurrentIndex() {
		return super.getCurrentIndex() - 1;
	}

	@Override
	protected void showChoices() {
		// 一応深度情報を取得しておきます
		int depth = getLayer();
		// 選択肢の幅は画面幅の9割
		int w = (int) (EngineCore.viewport.getLogicalWidth() * 0.9F);
		// 基準座標
		int ox = (EngineCore.viewport.getLogicalWidth() - w) / 2;
		int cy = EngineCore.viewport.getLogicalHeight() / 2;
		int total = getCount();
		Sprite[] itemSpr = new Sprite[total];
		TextArea[] itemTxt = new TextArea[total];
		boolean[] avail = new boolean[total];
		Sprite cursorSpr = new Sprite();

		SaveData footer = settings;

		// フォーカス移動管理を初期化
		cursor = new FocusNavigator();
		cursor.reset();
		// The script's default item is where the first direction key puts the cursor.
		if (getPendingIndex() >= 0) {
			cursor.setDefaultIndex(getPendingIndex());
		}

		pointer.clearPoints();

		for (int i = 0; i < total; i++) {
			avail[i] = true;
		}
		dimmed = false;

		int selected = -1;
		try {
			// 選択肢群を画面の上下中央に配置します
			int top = cy - total * 106 / 2 + 26;
			int next = 0;
			int prev = total - 1;
			int y = top;
			for (int i = 0; i < total; i++) {
				ChoiceItem hoge = getItem(i);
				Sprite spr = itemSpr[i] = new Sprite();
				spr.initSize(w, 52, depth);
				spr.setRgb(footer.skipState, footer.stateA, footer.stateB);
				spr.setAlpha(0);
				spr.setOffset(ox, y);

				TextArea txt = itemTxt[i] = new TextArea(24, ox + 16, y + 10, w - 8, 42, 32);
				txt.setText("[center]" + hoge.text + "[/center]");

				int color[];

				if (!dimmed) {
					if (footer.flagThree && hoge.enabled) {
						color = SaveData.COLOR_ORANGE;
					}else {
						color = SaveData.COLOR_WHITE;
					}
				}else {
					if (footer.flagThree) {
						color = hoge.enabled ? SaveData.COLOR_ORANGE : defaultColor;
					}else {
						color = hoge.enabled ? SaveData.COLOR_WHITE : defaultColor;
					}
				}

				// avail holds only when flagThree is set and the item is enabled; while dimmed,
				// only those items get a focus entry.
				avail[i] = footer.flagThree && hoge.enabled;
				txt.setColor(color[0], color[1], color[2]);
				txt.setBufferSize(depth - 1);

				// prev and next wrap to form a ring. With 3 items, item 0 links to 2 and 1, item 1
				// to 0 and 2, and item 2 to 1 and 0.
				next++;
				if (next >= total) {
					next = 0;
				}
				if (!dimmed || avail[i]) {
					cursor.addItem(ox, y, w, 52, prev, next, -1, -1);
				}

				// Pointer point i sits just left of and below bar i, matching the index passed to
				// selectPoint.
				pointer.addPoint(ox - 15, y + 52);

				prev = i;
				y += 106;
			}
			// カーソルを初期化
			cursorSpr.initSize(w, 52, depth - 3);
			cursorSpr.setRgb(255, 255, 255);
			cursorSpr.setOffset(ox, y);
			cursorSpr.setAlpha(0);
			cursorSpr.setEnabled(true);

			// 選択肢をフェードインさせます
			int fadeCount = EngineCore.toFrameCount(300);
			int frame = 0;
			// A frame taken by consumeNextRequest is repeated without advancing. Integer division
			// comes first, so frame 9 of 18 gives alpha 127, and br scales alphaLevel by the same
			// fraction.
			while (frame <= fadeCount && canContinue()) {
				yieldNode();
				if (consumeNextRequest()) {
					continue;
				}

				int alpha = (int) (frame * 255 / fadeCount * 1.0f);
				int br = footer.alphaLevel * alpha / 255;

				for (int i = 0; i < total; i++) {
					Sprite spr = itemSpr[i];
					TextArea txt = itemTxt[i];

					spr.setAlpha(br);
					spr.onLoad();
					spr.setEnabled(true);
					txt.setAlpha(alpha);
					txt.setEnabled(true);
				}
				frame++;
			}
			// 完了するまでループ
			int anim = 0;

			while (true) {
				if (!canContinue()) {
					selected = -1;
					break;
				}
				int[] color;

				// Colors, availability and bar color are recomputed from footer on each pass.
				for (int i = 0; i < total; i++) {
					ChoiceItem hoge = getItem(i);

					if (!dimmed) {
						if (footer.flagThree && hoge.enabled) {
							color = SaveData.COLOR_ORANGE;
						}else {
							color = SaveData.COLOR_WHITE;
						}
					}else {
						if (footer.flagThree && hoge.enabled) {
							color = SaveData.COLOR_ORANGE;
						}else {
							color = defaultColor;
						}
					}

					avail[i] = footer.flagThree && hoge.enabled;
					itemTxt[i].setColor(color[0], color[1], color[2]);

					// ダイアログ本体のspriteを更新します
					itemSpr[i].setRgb(footer.skipState, footer.stateA, footer.stateB);
				}

				anim++;

				if (anim > 180) {
					anim = 0;
				}

				yieldNode();

				selected = cursor.getFocusedIndex();
				if (selected != -1) {
					Sprite spr = itemSpr[selected];

					// Alpha is 32 + 32·sin(anim·12°), which swings between 0 and 64 every 30
					// passes.
					int r = (int) (32.0d * Math.sin(Math.toRadians(anim * 12.0f)));
					cursorSpr.setOffset(ox, selected * 106 + top);
					cursorSpr.setAlpha(32 + r);

					r = (int) (32.0d * Math.sin(Math.toRadians(anim * 12.0f)));

					pointer.selectPoint(selected);
				}
				// Confirming plays the enter sound and stores the index before leaving the loop.
				if (cursor.isFocused()) {
					EngineCore.soundManager.playEnterSe();

					setCurrentIndex(selected + 1);
					cursorSpr.setEnabled(false);
					pointer.selectPoint(-1);
					break;
				}

				cursor.update();
				pointer.update();
			}

			// 選択されなかった選択肢をフェードアウトさせます
			lastTime = 0;
			// The unchosen items fade first over a count derived from 200; the chosen item then
			// fades alone over the same count.
			fadeCount = EngineCore.toFrameCount(200);
			frame = 0;
			while (frame <= fadeCount && canContinue()) {
				yieldNode();
				if (consumeNextRequest()) {
					continue;
				}

				int alpha = 255 - (int) (frame * 255 / fadeCount * 1.0f);
				int br = footer.alphaLevel * alpha / 255;

				for (int i = 0; i < total; i++) {
					if (selected == i) {
						continue;
					}
					Sprite spr = itemSpr[i];
					TextArea txt = itemTxt[i];

					spr.setAlpha(br);
					spr.onLoad();
					txt.setAlpha(alpha);
				}
				frame++;
			}

			if ((selected >= 0) && (selected < itemSpr.length)) {
				frame = 0;
				while (frame <= fadeCount && canContinue()) {
					yieldNode();
					if (consumeNextRequest()) {
						continue;
					}

					int alpha = 255 - (int) (frame * 255 / fadeCount * 1.0f);
					int br = footer.alphaLevel * alpha / 255;

					Sprite spr = itemSpr[selected];
					TextArea txt = itemTxt[selected];
					spr.setAlpha(br);
					spr.onLoad();
					txt.setAlpha(alpha);
					frame++;
				}
			}

		}finally {
			// Runs whether the loops finish or an exception leaves them.
			for (int i = 0; i < total; i++) {
				itemSpr[i].close();
				itemTxt[i].close();
			}
			if (cursorSpr != null) {
				cursorSpr.close();
			}
			cursor.reset();

			pointer.selectPoint(-1);

		}
		// When canContinue ended the wait, selected is -1 and 0 is stored.
		setCurrentIndex(selected + 1);
	}

	private long lastTime = 0;

	/**
	 * Repeated calls keep the first pointer.
	 */
	public void initOverlay() {
		if (this.pointer == null) {
			this.pointer = new PointerSelector();
			this.pointer.loadCursor();
		}
	}

	/**
	 * Returns the result of drawing the pointer cursor 3 below the choice layer, or true when
	 * there is no pointer.
	 */
	public boolean isReady() {
		int h = getLayer();
		if (this.pointer != null) {
			return pointer.drawCursor(h - 3);
		}
		return true;
	}

}
