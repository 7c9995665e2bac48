/*
 * Shows a background and two mask overlays that fade in over the engine's layer 0 and then animate
 * by stepping each mask sprite's clip through horizontal strips of its texture. getInstance
 * releases any earlier pool via onInit, allocates three textures and three sprites and resets the
 * strip cursors. onFinish loads the three images on its first loop pass that has slot data, then
 * advances a frame counter and, each time it reaches nextTick, runs one fade step and one strip
 * step. Slot signal -2 or shouldStop ends the loop.
 */
package jp.co.sellenix.grisaia.billing;

import jp.co.sellenix.advsys.AdvEngine;
import jp.co.sellenix.advsys.event.BaseEvent;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.util.LogUtil;

/**
 * PT2 mask layer event: renders two animated texture-mask strips over a
 * background, cycling noise and rain overlays.
 */
public class MaskEvent extends BaseEvent
{
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int saveSize(byte[] data)
	{
		return 0;
	}

	ResourcePool layers = null;

	boolean loaded;
	boolean running;
	/**
	 * Interval, in counter units, between strip steps: getInstance sets 2 and the first load
	 * doubles it to 4.
	 */
	int multiplier = 2;
	int phase;
	int startIndex;
	int endIndex;
	int nextTick = 0;
	int cursorA = 0;
	int rowsA = 2;
	String noizuFile = "mask_noizu";
	int cursorB = 0;
	int rowsB = 8;
	String rainFile = "mask_rain01b";

	/**
	 * Clips the given sprite to a horizontal strip within the texture.
	 * The strip height is {@code textureHeight / numRows} pixels starting at
	 * row {@code index}.  Used for animated mask scrolling.
	 */
	public void drawStrip(Texture texture, Sprite sprite, int index, int numRows)
	{
		// Integer division: a 512-pixel-high texture with 8 rows gives 64-pixel strips, and index
		// 3 starts at y 192; rows left over after numRows strips are never shown, and numRows 0
		// throws.
		int w = texture.getWidth();
		int stripHeight = texture.getHeight() / numRows;
		int sourceY = index * stripHeight;

		sprite.setClip(0, sourceY, w, stripHeight);
	}

	/**
	 * Initialises the given sprite to show the mask strip at {@code index}.
	 */
	public void drawMasked(Texture texture, Sprite sprite, int index, int numRows, int spriteIndex)
	{
		int scaleFactor = 100;
		if (texture != null) {
			// Scale is 85400 divided by the texture width in integer math, e.g. width 1024 gives
			// 83.
			scaleFactor = 85400 / texture.getWidth();
		}
		int w = texture.getWidth();
		int stripHeight = texture.getHeight() / numRows;

		int sourceY = index * stripHeight;
		sprite.initTexture(texture, spriteIndex);
		// Offset and pivot match the background sprite's -26,0 offset so the layers stay aligned.
		sprite.setOffset(-26, 0);
		sprite.setClip(0, sourceY, w, stripHeight);
		sprite.setAlpha(255);

		sprite.setPivot(-26, 0);
		sprite.setScale(scaleFactor);

		sprite.setEnabled(true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean getInstance()
	{
		onInit();
		System.gc();
		this.layers = new ResourcePool(3, 3);
		this.layers.allocate();
		this.loaded = false;
		this.running = false;
		this.multiplier = 2;
		// onFinish sets slotData[0] to 1 after loading only while phase is -1.
		this.phase = -1;
		this.cursorA = 0;
		this.rowsA = 2;
		this.cursorB = 0;
		this.rowsB = 8;
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onInit()
	{
		if (this.layers != null) {
			this.layers.release();
			this.layers = null;
		}
		this.loaded = false;
		this.running = false;
	}

	/**
	 * Loads a PT2-format texture into the given pool slot.
	 */
	public void loadMask(int idx, String filename)
	{
		LogUtil.error("MaskEvent2 Idx=" + idx + " , filename=" + filename);
		Texture texture = this.layers.textures[idx];
		String path = "cg/" + filename + ".pt2";
		texture.load(path);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean load(byte[] data)
	{
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onFinish()
	{
		int bgIndex = queryValue(0) - 1;
		queryValue(1);
		queryValue(2);
		queryValue(3);
		queryValue(4);
		queryValue(5);
		queryValue(6);
		queryValue(7);
		queryValue(7);
		EngineCore.viewport.getRenderMode();
		EngineCore.viewport.getDrawMode();
		int fading = 0;
		AdvEngine engine = getEngine();
		// endIndex becomes the rain sprite's texture index and startIndex the noise sprite's, via
		// drawMasked.
		this.endIndex = (queryValue(16) - 1);
		this.startIndex = (queryValue(19) - 1);
		System.currentTimeMillis();
		float alphaStep = 1.0F;
		int alphaCounter = 0;
		boolean exitLoop = false;
		int[] eventData = getSlotData();
		while (canContinue())
		{
			if (exitLoop) {
				break;
			}
			if (eventData != null)
			{
				// Loading runs only when getSlotData returned an array; loaded keeps it to one
				// pass.
				if (!this.loaded)
				{
					fading = 1;
					setActive(true);
					eventData[0] = 3;
					this.multiplier *= 2;
					this.nextTick = this.multiplier;
					loadMask(0, "BG15r_mn");
					loadMask(1, "mask_noizu");
					loadMask(2, "mask_rain01b");
					// Waits for every texture to be ready, or until canContinue turns false,
					// before any sprite uses it.
					for (int t = 0; t < this.layers.textures.length; t++) {
						while ((!this.layers.textures[t].isReady()) && canContinue()) {
							yieldNode();
						}
					}
					Texture bgTexture = this.layers.textures[0];
					Sprite bgSprite = this.layers.drawables[0];
					bgSprite.initTexture(bgTexture, bgIndex);
					bgSprite.setOffset(-26, 0);
					bgSprite.setEnabled(true);
					Texture noiseTexture = this.layers.textures[1];
					Sprite noiseSprite = this.layers.drawables[1];
					Texture rainTexture = this.layers.textures[2];
					Sprite rainSprite = this.layers.drawables[2];
					drawMasked(noiseTexture, noiseSprite, 0, this.rowsA, this.startIndex);
					drawMasked(rainTexture, rainSprite, 0, this.rowsB, this.endIndex);
					bgSprite.setEnabled(false);
					noiseSprite.setEnabled(false);
					rainSprite.setEnabled(false);
					if (this.phase == -1) {
						eventData[0] = 1;
					}
					// All three sprites start fully transparent so the fade below brings them in
					// from zero.
					bgSprite.setAlpha(0);
					noiseSprite.setAlpha(0);
					rainSprite.setAlpha(0);
					bgSprite.setEnabled(true);
					noiseSprite.setEnabled(true);
					rainSprite.setEnabled(true);
					this.loaded = true;
					alphaCounter = 0;
					setActive(false);
				}
				// Every signal clears slotData[1] and sets slotData[2], so each is handled once;
				// -2 also ends the loop.
				if (eventData[1] != 0)
				{
					if (eventData[19] == -1)
					{
						eventData[0] = 1;
					}
					else if (eventData[19] == -2)
					{
						eventData[0] = 3;
						exitLoop = true;
					}
					else
					{
						eventData[0] = 3;
					}
					eventData[1] = 0;
					eventData[2] = 1;
				}
			}
			isSkipping();
			if (this.nextTick <= alphaCounter)
			{
				Texture layerBg = this.layers.textures[0];
				Sprite spriteBg = this.layers.drawables[0];
				Texture layerMask1 = this.layers.textures[1];
				Sprite spriteMask1 = this.layers.drawables[1];
				Texture layerMask2 = this.layers.textures[2];
				Sprite spriteMask2 = this.layers.drawables[2];
				if (fading != 0)
				{
					// Fade the new layers in while the engine's layer 0 fades out
					float alpha = 255.0F / 30.0F * alphaStep;
					engine.setLayerAlpha(0, (int)(255.0F - alpha));
					spriteBg.setAlpha((int) alpha);
					spriteMask1.setAlpha((int) alpha);
					spriteMask2.setAlpha((int) alpha);
					if (alpha >= 255.0F)
					{
						setFlag(0, false);
						spriteBg.setAlpha(255);
						spriteMask1.setAlpha(255);
						spriteMask2.setAlpha(255);
						fading = 0;
					}
					alphaStep += 1.0F;
				}
				// With multiplier 4 and one counter unit per frame, updates come every 4 frames,
				// or every 2 while skipping doubles deltaFrame.
				this.nextTick = (alphaCounter + this.multiplier);
				// Resets both nextTick and alphaCounter together before int overflow so the
				// comparison above still holds.
				if (this.nextTick > 2147483644)
				{
					this.nextTick = this.multiplier;
					alphaCounter = 0;
				}
				drawStrip(layerMask1, spriteMask1, this.cursorA, this.rowsA);
				drawStrip(layerMask2, spriteMask2, this.cursorB, this.rowsB);
				this.cursorA += 1;
				this.cursorB += 1;
				// Cursor A alternates 0,1 over the two-row noise texture; cursor B cycles 0 to 7
				// over the eight-row rain texture.
				if (this.cursorA >= this.rowsA) {
					this.cursorA = 0;
				}
				if (this.cursorB >= this.rowsB) {
					this.cursorB = 0;
				}
			}
			int deltaFrame = orDefault(1);
			if (isSkipping()) {
				deltaFrame *= 2;
			}
			alphaCounter += deltaFrame;
			if (alphaCounter > 2147483644) {
				alphaCounter = 0;
			}
			yieldNode();
			if (shouldStop()) {
				exitLoop = true;
			}
		}
	}
}
