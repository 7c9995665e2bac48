/*
 * Sprite that moves a library image together with its hit-test box. baseX/baseY hold the image
 * position taken at construction or by refreshBase, and transX/transY hold the movement applied
 * since then. translate and setOffset move the hit box through the superclass and place the image
 * at base plus that movement. onTranslate and onOffsetChanged are empty hooks for subclasses,
 * called after each move.
 */
package jp.co.sellenix.grisaia.paging;

import jp.co.sellenix.androidlib.util.LogUtil;

public class ImageSprite extends Sprite {
	public jp.co.sellenix.androidlib.graphics.Sprite image;
	public int alpha;
	private boolean locked;
	public float scale;
	private boolean flipped;
	protected int baseX;
	protected int baseY;
	protected float transX;
	protected float transY;
	

	/**
	 * Starts hidden with alpha 255 and scale 100 and sizes the hit box to the image's current
	 * frame, so the image must not be null.
	 */
	public ImageSprite(jp.co.sellenix.androidlib.graphics.Sprite paramSprite, int id) {
		this.image = paramSprite;
		this.alpha = 255;
		this.locked = false;
		this.scale = 100.0F;
		this.flipped = false;
		this.baseX = paramSprite.getX();
		this.baseY = paramSprite.getY();
		this.transX = 0.0F;
		this.transY = 0.0F;
		setBounds(paramSprite.getX(), paramSprite.getY(), paramSprite.getFrameWidth(), paramSprite.getFrameHeight());
		this.visible = false;
		this.id = id;
	}

	@Override
	public void reset() {
		// Releases the image and nulls it. After that, translate does nothing and setOffset only
		// updates the hit box.
		super.reset();
		if (this.image != null) {
			this.image.release();
			this.image = null;
		}
		this.alpha = 255;
		this.locked = false;
		this.scale = 100.0F;
		this.flipped = false;
		this.baseX = 0;
		this.baseY = 0;
		this.transX = 0.0F;
		this.transY = 0.0F;
	}

	@Override
	public void translate(float x, float y) {
		if (this.image != null) {
			super.translate(x, y);
			// Movement is summed as floats and truncated only when the image is placed, so two
			// moves of 2.5 from base 100 put it at 102 and then 105 without losing the halves.
			this.transX += x;
			this.transY += y;
			this.image.setX(this.baseX + (int) this.transX);
			this.image.setY(this.baseY + (int) this.transY);
			onTranslate(x, y);
		}
	}

	@Override
	public void logState() {
		super.logState();
		LogUtil.error("AddInfo Trans[" + this.transX + "," + this.transY + "] ID[" + this.id + "]");
	}

	@Override
	public void onVisibilityChanged(boolean paramBoolean) {
		super.onVisibilityChanged(paramBoolean);
		if (this.image != null) {
			// Visibility is shown through the image's enabled state; the visible field that
			// hitTest reads is left unchanged.
			this.image.setEnabled(paramBoolean);
		}
	}

	protected void onTranslate(float paramFloat1, float paramFloat2) {
	}

	@Override
	public void onUpdate() {
		super.onUpdate();
	}

	protected void onOffsetChanged(float paramFloat1, float paramFloat2) {
	}

	@Override
	public void setOffset(float paramFloat1, float paramFloat2) {
		if (this.image == null) {
			super.setOffset(paramFloat1, paramFloat2);
		} else {
			// The offset is absolute: transX/transY are replaced rather than added to, and the
			// image gets base plus the new offset, e.g. base 100 with offset 40 gives 140.
			this.image.setX(this.baseX-(int)this.transX);
			this.image.setY(this.baseY-(int)this.transY);
			super.setOffset(paramFloat1, paramFloat2);
			this.transX = paramFloat1;
			this.transY = paramFloat2;
			this.image.setOffset((int)(this.baseX + transX), (int)(this.baseY + transY));
		}
		// Runs on both paths, including when there is no image.
		onOffsetChanged(paramFloat1, paramFloat2);
	}

	/**
	 * Needs a non-null image. Re-reads the image position as the new base and rebuilds the hit
	 * box; through setRect this zeroes the hit-box offsets, while transX/transY keep their values.
	 */
	public void refreshBase() {
		this.baseX = this.image.getX();
		this.baseY = this.image.getY();
		setBounds(this.image.getX(), this.image.getY(),
				this.image.getFrameWidth(), this.image.getFrameHeight());
	}
}
