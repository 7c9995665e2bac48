/*
 * Shows three sprites whose positions are driven by Particle objects. getInstance releases any
 * earlier pool and particles through onInit, then allocates a pool of count textures and sprites
 * and one Particle per slot. onFinish loads the three textures once and gives each sprite its
 * frame index and fixed offset once. Each frame it then handles slot signals and lets particle p
 * place sprite p through drawTo, until -2, shouldStop or canContinue ends the loop.
 */
package jp.co.sellenix.grisaia.billing;

import jp.co.sellenix.advsys.event.BaseEvent;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;

/**
 * Particle animation event: renders 3 particle sprites, each positioned
 * by its own {@link Particle}.
 */
public class ParticleEvent extends BaseEvent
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
	boolean initialized;
	int counter;

	int count = 3;
	String[] keyframes = {"0,100,0 5,100,0 0,750,0 5,750,0 0,200,0 5,200,0 0,900,0 5,900,0 0,150,0 5,150,0 0,850,0 5,850,0 0,250,0 5,250,0 0,700,0 5,700,0", 
			"0,230,0 5,230,0 0,830,0 5,830,0 0,600,0 5,600,0 0,260,0 5,260,0 0,570,0 5,570,0 0,980,0 5,980,0 0,170,0 5,170,0 0,460,0 5,460,0", 
			"0,0,-10 300,0,-10 0,0,400 5,0,400 0,0,-10 240,0,-10 0,0,100 5,0,100 0,0,-10 540,0,-10 0,0,350 5,0,350"};

	private final String[] texturePaths = { "cg/parts_rekkanoizu01", "cg/parts_rekkanoizu01", "cg/parts_rekkanoizu01" };
	/**
	 * Initial sprite offsets by index, applied once when the sprites are first set up.
	 */
	private final int[] offsetX = { -10, -10, 0 };
	private final int[] offsetY = { 0, 0, -10 };

	Particle[] particles = null;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean getInstance()
	{
		onInit();
		this.layers = new ResourcePool(this.count, this.count);
		this.layers.allocate();

		this.particles = null;
		if (this.particles == null) {
			this.particles = new Particle[this.count];
		}
		for (int i = 0; i < this.particles.length; i++) {
			this.particles[i] = new Particle(this);
		}
		this.loaded = false;
		this.initialized = false;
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

		if (this.particles != null)
		{
			for (int i = 0; i < this.particles.length; i++) {
				this.particles[i] = null;
			}
			this.particles = null;
		}
		else {
			return;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean load(byte[] data)
	{
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onFinish()
	{
		// All three sprites take the same texture index, queryValue(4) - 1.
		int j = queryValue(4) - 1;
		int k = queryValue(4) - 1;
		int n = queryValue(4) - 1;

		Texture[] textures = new Texture[3];
		for (int i = 0; i < textures.length; i++) {
			textures[i] = this.layers.textures[i];
		}
		Sprite[] sprites = new Sprite[3];
		for (int m = 0; m < sprites.length; m++) {
			sprites[m] = this.layers.drawables[m];
		}
		setActive(true);
		if (!this.loaded)
		{
			int[] slotData = getSlotData();
			if (slotData != null) {
				slotData[0] = 1;
			}
			for (int i = 0; i < textures.length; i++)
			{
				// The number i + 1 is appended to the shared base, so i = 0 loads
				// cg/parts_rekkanoizu011.png.
				String path = this.texturePaths[i] + (i + 1) + ".png";
				// A failed load returns before loaded is set, so the next onFinish retries all
				// three.
				if (!loadTexture(textures[i], path)) {
					return;
				}
			}
			this.loaded = true;
		}
		// Stopping here returns before the sprites get their textures.
		if (shouldStop()) {
			return;
		}
		if (!this.initialized)
		{
			sprites[0].initTexture(textures[0], j);
			sprites[0].setOffset(this.offsetX[0], this.offsetY[0]);

			sprites[1].initTexture(textures[1], k);
			sprites[1].setOffset(this.offsetX[1], this.offsetY[1]);

			sprites[2].initTexture(textures[2], n);
			sprites[2].setOffset(this.offsetX[2], this.offsetY[2]);

			this.initialized = true;
		}
		setActive(false);
		int done = 0;
		int[] slotData = getSlotData();
		while (canContinue())
		{
			if (done != 0) {
				break;
			}
			// Each signal clears slotData[1]; -1 sets slotData[0] to 1, -2 sets it to 3 and ends
			// the loop, and any other value sets 3.
			if ((slotData != null) && (slotData[1] != 0))
			{
				if (slotData[19] == -1)
				{
					slotData[0] = 1;
				}
				else if (slotData[19] == -2)
				{
					slotData[0] = 3;
					done = 1;
				}
				else {
					slotData[0] = 3;
				}
				slotData[1] = 0;
			}
			int deltaFrame = orDefault(1);

			// particles and sprites both hold three entries, so particle p always draws sprite p.
			for (int p = 0; p < this.particles.length; p++) {
				this.particles[p].drawTo(sprites[p]);
			}
			if (isSkipping()) {
				deltaFrame *= 2;
			}
			yieldNode();
			if (shouldStop()) {
				done = 1;
			}
		}
	}
}
