/*
 * Holds a run of sprites copied from an array and applies the same move, offset, visibility and
 * update call to each one. offsetX is a group-wide horizontal shift added in every setOffset. Once
 * clear has run, the list is null and every bulk call does nothing.
 */
package jp.co.sellenix.grisaia.paging;

import java.util.ArrayList;

import jp.co.sellenix.androidlib.util.LogUtil;

public class SpriteGroup {
	protected ArrayList sprites;
	public int offsetX;
	public int offsetY;
	public int currentIndex;
	public int count;

	public SpriteGroup() {
		this.sprites = null;
		this.offsetX = 0;
		this.offsetY = 0;
		this.currentIndex = 0;
		this.count = 0;
	}

	/**
	 * Copies srcSprites[srcStart .. srcStart+len-1] and skips nulls, so a sprite's index in the
	 * group can differ from its source index. A range past the array end is logged. The final
	 * setOffset(0, 0) puts every sprite at offset (x, 0).
	 */
	public SpriteGroup(Sprite[] srcSprites, int srcStart, int len, int x) {
		this.sprites = new ArrayList();
		int i = srcSprites.length;
		int j = srcStart + len;
		if (i < j) {
			LogUtil.error("IndexOver" + j + " All" + i);
		}
		for (int k = srcStart; k < j; k++) {
			if (srcSprites[k] != null) {
				this.sprites.add(srcSprites[k]);
			}
		}
		this.currentIndex = 0;
		this.count = 0;
		this.offsetX = x;
		this.offsetY = 0;
		setOffset(0, 0);
	}

	private Sprite getSprite(int paramInt) {
		// Returns null for an index past the end, or after clear.
		if ((this.sprites == null) || (this.sprites.size() <= paramInt)) {
			return null;
		}
		return (Sprite) this.sprites.get(paramInt);
	}

	/**
	 * Resets each sprite, which for an ImageSprite releases its image, then drops the list.
	 */
	public void clear() {
		if (this.sprites != null) {
			int i = this.sprites.size();
			for (int j = 0; j < i; j++) {
				((Sprite) this.sprites.get(j)).reset();
			}
			this.sprites.clear();
			this.sprites = null;
		}
	}

	public void translate(float x, float y) {
		if (this.sprites != null) {
			int i = this.sprites.size();
			for (int j = 0; j < i; j++) {
				((Sprite) this.sprites.get(j)).translate(x, y);
			}
		}
	}

	/**
	 * x is taken relative to the group offsetX, but y is passed on unchanged: with offsetX 480,
	 * setOffset(-100, 7) gives each sprite offset (380, 7).
	 */
	public void setOffset(int x, int y) {
		if (this.sprites != null) {
			int i = this.sprites.size();
			for (int j = 0; j < i; j++) {
				((Sprite) this.sprites.get(j)).setOffset(this.offsetX + x, y);
			}
		}
	}

	/**
	 * Only calls each sprite's visibility hook; the visible field that hitTest reads is not
	 * changed here.
	 */
	public void setVisible(boolean visible) {
		if (this.sprites != null) {
			int i = this.sprites.size();
			for (int j = 0; j < i; j++) {
				((Sprite) this.sprites.get(j)).onVisibilityChanged(visible);
			}
		}
	}

	/**
	 * Returns false for an out-of-range index or after clear. Otherwise it calls the sprite's
	 * refreshOffset, which taps the sprite at its corner when it is visible.
	 */
	public boolean activate(int index) {
		boolean bool = false;
		Sprite sprite = getSprite(index);
		if (sprite != null) {
			sprite.refreshOffset();
			bool = true;
		}
		return bool;
	}

	public void update() {
		if (this.sprites != null) {
			int i = this.sprites.size();
			for (int j = 0; j < i; j++) {
				((Sprite) this.sprites.get(j)).onUpdate();
			}
		}
	}
}
