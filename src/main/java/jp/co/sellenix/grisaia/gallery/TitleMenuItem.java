/*
 * A title-menu button drawn from the shared button texture. It clips the owner's left-column rect
 * for its index, sits one layer below lBackground at the given point and starts with its image
 * disabled. A tap hands its target to the owning TitleTask, whose title loop polls the result.
 */
package jp.co.sellenix.grisaia.gallery;

import android.graphics.Point;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.IntRect;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.grisaia.paging.ImageSprite;

class TitleMenuItem extends ImageSprite {

	private MenuTarget target = null;
	final TitleTask owner;

	public TitleMenuItem(TitleTask owner, int currentFocus, int lBackground, Texture buttonTex, MenuTarget menuTarget,
			Point originalPoint) {
		super(new Sprite(), currentFocus);
		this.owner = owner;
		
		IntRect rc = owner.getLeftItemRect(currentFocus);
		
		Sprite image = this.image;
		image.initTexture(buttonTex, lBackground - 1);
		image.setOffset(originalPoint.x, originalPoint.y);
		image.setClip(rc);
		image.setEnabled(false);
		this.image = image;
		refreshBase();
		
		this.target = menuTarget;
		
		this.setVisible(true);
	}

	/**
	 * pendingTarget is written before targetSelected, so the title loop, which tests only the
	 * flag, finds the target already set.
	 */
	@Override
	public void onTap(int x, int y) {
		super.onTap(x, y);
		EngineCore.soundManager.playEnterSe();
		owner.pendingTarget = target;
		owner.targetSelected = true;
	}
}
