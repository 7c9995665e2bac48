/*
 * A tappable sprite in a grid of twelve per page, laid out as two columns of six. The constructor
 * places and clips the sprite from its number and shows it only when its resource flag reports
 * loaded. A tap plays the flag's named BGM, stores it in the owner's save data, and marks this
 * button as the owner's selection to redraw.
 */
package jp.co.sellenix.grisaia.gallery;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.IntRect;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.grisaia.paging.ImageSprite;
import jp.co.sellenix.grisaia.paging.ResourceFlag;

class SlotButton extends ImageSprite {
	final TitleMenu owner;
	private ResourceFlag setup = null;

	/**
	 * スロットボタン
	 * @param number ボタン番号
	 * @param block ブロック番号
	 * @param flg ロード状態
	 */
	public SlotButton(TitleMenu owner, int number, int block, Texture tex, ResourceFlag flg) {
		super(new Sprite(), number);
		this.owner = owner;
		// rectNo is number mod 12. Slots 0–5 use base 72 and slots 6–11 use 408, with pos starting
		// at 80 and stepping 60. For example, number 19 gives rectNo 7, base 408 and pos 140.
		final int rectNo = number - ((number / 12) * 12);
		final int base = (rectNo / 6 == 0) ? 72 : 408;
		final int pos = (rectNo % 6) * 60 + 80;
		IntRect rect = owner.itemRect(number, false, true);
		Sprite sp = image;
		sp.initTexture(tex, block);
		sp.setOffset(base, pos);
		sp.setClip(rect);
		sp.setEnabled(false);
		image = sp;
		refreshBase();
		this.setup = flg;
		if (setup.isLoaded()) {
			this.setVisible(true);
		} else {
			// Unloaded buttons stay hidden and take itemRect's alternate clip.
			this.setVisible(false);
			sp.setClip(owner.itemRect(number, false, false));
		}
	}
	
	@Override
	public void onTap(int x, int y) {
		super.onTap(x, y);
		final String name = setup.getName();
		EngineCore.soundManager.playBgm(name);
		// Save data is optional; without it the BGM still plays.
		if (owner.saveData != null) {
			owner.saveData.currentBgm = name;
		}
		owner.selectedIndex = getId();
		owner.redraw = true;
	}

	public void setRect(int l, int t, int r, int b) {
		image.setClip(l, t, r, b);
	}

	public boolean isEnabled() {
		return setup.isLoaded();
	}
}
