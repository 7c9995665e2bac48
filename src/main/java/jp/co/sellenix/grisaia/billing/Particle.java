package jp.co.sellenix.grisaia.billing;

import jp.co.sellenix.androidlib.graphics.Sprite;

/**
 * A single path animation particle.
 */
class Particle
{
	final ParticleEvent owner;

	private int x;
	private int y;
	private int speedX;
	private int speedY;

	private PathMotion motion;

	Particle(ParticleEvent event)
	{
		this.owner = event;

		this.x = 0;
		this.y = 0;
		this.speedX = 0;
		this.speedY = 0;
		this.motion = null;
	}

	public void drawTo(Sprite s)
	{
		// Motion is advanced before reading; its output position is added to x and y.
		this.motion.update();
		int xOff = (int)(this.x + this.motion.getOutput().posX);
		int yOff = (int)(this.y + this.motion.getOutput().posY);
		s.setOffset(xOff, yOff);
	}
}
