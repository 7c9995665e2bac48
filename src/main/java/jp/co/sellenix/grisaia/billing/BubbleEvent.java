/*
 * Animates ten bubble sprites that rise from fixed start points toward fixed heights and jump back
 * to the start when their period ends. getInstance releases any earlier pool through onInit and
 * allocates a pool of ten sprites and one texture. onFinish loads the bubble texture on its first
 * run, places and scales the sprites, then moves them once per frame until a slot signal of -2,
 * shouldStop or canContinue ends the loop.
 */
package jp.co.sellenix.grisaia.billing;

import jp.co.sellenix.advsys.event.BaseEvent;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;

/**
 * Bubble particle effect event: renders 10 floating bubble sprites that
 * drift upward along pre-defined paths.
 */
public class BubbleEvent extends BaseEvent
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

	int[] delays = {10, 10, 10, 10, 20, 15, 15, 15, 15, 20};
	/**
	 * Start positions as x,y pairs: sprite j uses entries j*2 and j*2+1.
	 */
	int[] startPoints = {128, 695, 364, 671, 670, 659, 896, 655, 128, 667, 374, 703, 655, 683, 896, 723, 256, 715, 768, 699};
	/**
	 * Same pair layout; onFinish reads the y entry at j*2+1 as the height bubble j moves toward.
	 */
	int[] endPoints = {123, -83, 389, -143, 630, -115, 906, -131, 118, -91, 394, -103, 635, -99, 901, -111, 263, -79, 761, -127};
	/**
	 * Frames per rise; frame % period puts each bubble back at its start point once per period.
	 */
	int[] periods = {300, 300, 300, 300, 250, 250, 250, 250, 200, 200};

	boolean loaded;
	boolean finished;
	int counter;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean getInstance()
	{
		onInit();
		System.gc();
		this.layers = new ResourcePool(10, 1);
		this.layers.allocate();
		this.loaded = false;
		this.finished = false;
		this.counter = 0;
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
		}
		this.layers = null;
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
		setActive(true);
		int textureIndex = queryValue(24) - 1;
		Sprite[] sprites = new Sprite[10];
		Texture texture = new Texture();
		texture = this.layers.textures[0];
		if (!this.loaded)
		{
			texture.load("cg/parts_bubble.png");
			// Yields to the engine each frame until the texture is ready or canContinue turns
			// false.
			while (!texture.isReady() && canContinue()) {
				yieldNode();
			}
			this.loaded = true;
		}
		setActive(false);
		for (int j = 0; j <10; j++)
		{
			sprites[j] = this.layers.drawables[j];
			sprites[j].initTexture(texture, textureIndex);
			sprites[j].setOffset(this.startPoints[(j * 2)], this.startPoints[(1 + j * 2)]);
			sprites[j].setAlpha(64);
			sprites[j].setScale(this.delays[j]);
			sprites[j].setEnabled(true);
		}
		int done = 0;
		int frame = 1;
		int tick = 0;
		int[] slotData = getSlotData();
		while (canContinue() && done == 0)
		{
			if ((slotData != null) && (slotData[1] != 0))
			{
				// Any value other than -1 or -2 leaves slotData[1] set, so this branch runs again
				// next frame.
				if (slotData[19] == -1)
				{
					slotData[0] = 1;
					slotData[1] = 0;
					slotData[2] = 1;
				}
				else if (slotData[19] == -2)
				{
					slotData[0] = 3;
					done = 1;
					slotData[1] = 0;
					slotData[2] = 1;
				}
				else
				{
					slotData[0] = 3;
				}
			}
			for (int j = 0; j < 10; j++)
			{
				// Move each bubble from its start height toward its end height over its period
				float progress = (frame % this.periods[j]);
				int x = this.startPoints[(j * 2)];
				// Bubble 0: step = (-83 - 695) / 300 ≈ -2.593; at frame 150 y = 695 - 389 = 306,
				// drawn at (99, 268) after the 0.78 scale and 30 pixel shift; x stays at its start
				// value.
				float step = (float)(this.endPoints[(1 + j * 2)] - this.startPoints[(1 + j * 2)]) / this.periods[j];
				int y = this.startPoints[(1 + j * 2)] + (int)(progress * step);
				sprites[j].setOffset((int)(x * 0.78D), (int)(y * 0.78D + 30.0D));
			}
			frame++;
			tick += orDefault(1);
			if (tick > 2147483644) {
				tick = 0;
			}
			yieldNode();
			if (shouldStop())
			{
				done = 1;
			}
		}
	}

}
