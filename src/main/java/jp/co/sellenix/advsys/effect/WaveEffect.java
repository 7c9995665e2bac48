/*
 * A screen-shake effect that runs only while its params type is 2. On each update it moves the
 * engine's screen offset by an amount that shrinks as the effect progresses. Two opaque bars,
 * filled with the viewport clear color and one third of the logical height tall, follow the same
 * vertical offset so they can fill the strip the shake uncovers. start chooses the mode and
 * amplitude and places the bars just below and just above the screen. play shows the bars and stop
 * hides them. resume and release stop vibration, reset the screen offset, and return both bars
 * hidden to their rest positions.
 */
package jp.co.sellenix.advsys.effect;

import jp.co.sellenix.advsys.AdvEngine;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.vibration.VibrationControl;

/**
 * 波紋
 * 
 *
 */
public class WaveEffect extends Effect {
	/**
	 * 回転角
	 */
	private int angle = 0;

	/**
	 * 回転モード
	 */
	private int mode = 3;

	/**
	 * 振幅
	 */
	private int amplitude = 0;
	
	/**
	 * オーバーレイ用スプライト
	 */
	private Sprite[] sprites = null;
	
	/**
	 * ベースのY座標
	 */
	private int baseY = 0;
	
	/**
	 * オフセットY座標
	 */
	private int offsetY = 0;

	/**
	 * コンストラクタ
	 * @param owner Effectの所有者
	 */
	public WaveEffect(EffectManager owner) {
		super(owner);
		
		// Index 0 is the bar below the screen and index 1 the bar above it; they are created once
		// here and sized again by every start.
		sprites = new Sprite[2];
		for (int i = 0; i < sprites.length; i++) {
			sprites[i] = new Sprite();
		}
		
	}
	
	/**
	 * モードを判別する (1, 2, 4 以外は 3)
	 */
	public static int toMode(int mode) {
		// Example: toMode(0) and toMode(5) both give 3; only 1, 2 and 4 pass through unchanged.
		int retMode = 3;
		switch (mode) {
		case 1: retMode = 1; break;
		case 2: retMode = 2; break;
		case 4: retMode = 4; break;
		}
		return retMode;
	}

	/*
	 * (非 Javadoc)
	 * @see jp.co.sellenix.advsys.effect.Effect#start(jp.co.sellenix.advsys.effect.EffectParams)
	 */
	@Override
	public boolean start(EffectParams params) {
		super.start(params);
		mode = WaveEffect.toMode(params.mode);
		// A value of zero or less picks a default of 3/25 of the logical height, in integer math:
		// a height of 600 gives 1800 / 25 = 72.
		if (params.value <= 0) {
			amplitude = EngineCore.viewport.getLogicalHeight() * 3 / 25;
		} else {
			amplitude = params.value;
		}
		
		// Both bars are drawn at the host's base depth minus 16.
		final int TerminalTypeOfInputConfiguration = manager.getHost().getBaseDepth() - 16;
		final int[] color = EngineCore.viewport.getClearColor();
		int height = EngineCore.viewport.getLogicalHeight() / 3; 
		sprites[0].initSize(EngineCore.viewport.getLogicalWidth(), height, TerminalTypeOfInputConfiguration);
		sprites[0].setColor(color[0], color[1], color[2], 255);
		// The bottom bar rests at the logical height, just off screen below; the top bar rests at
		// -height, just off screen above. Moving them by the screen's own offset slides one of
		// them into view.
		baseY = EngineCore.viewport.getLogicalHeight();
		sprites[0].setOffset(0, baseY);
		
		offsetY = -height;
		sprites[1].initSize(EngineCore.viewport.getLogicalWidth(), height, TerminalTypeOfInputConfiguration);
		sprites[1].setColor(color[0], color[1], color[2], 255);
		sprites[1].setOffset(0, offsetY);
		return true;
	}
	
	@Override
	public void play() {
		super.play();
		if (sprites != null) {
			sprites[0].setEnabled(true);
			sprites[1].setEnabled(true);
		}
	}
	
	@Override
	public void stop() {
		super.stop();
		if (sprites != null) {
			if (sprites[0] != null) sprites[0].setEnabled(false);
			if (sprites[1] != null) sprites[1].setEnabled(false);
		}
	}
	
	@Override
	public boolean update() {
		boolean result = false;
		// Any other params type does nothing and returns false.
		if (params.type == 2) {
			AdvEngine engine = manager.getHost();
			if (engine != null) {
				// If the progress-scaled value is 0, cos 0 = 1 and r is amplitude / 2 (36 for
				// amplitude 72). If the value is 1, cos 90° = 0 and r is 0.
				final double r = Math.cos(Math.toRadians(90.0F * scaleFloatByProgress(1))) * (amplitude * 0.5F);
				// angle starts at 0 and steps 30, 60, 90, 120, 150, then wraps to 0. sin of these
				// gives 0.5, 0.87, 1, 0.87, 0.5, 0, so the offset swings in a cycle of six
				// updates.
				angle = (angle + 30) % 180;
				double radius = r * Math.sin(Math.toRadians(angle));
				int offsetX;
				int offsetY;
				switch (mode) {
				// Mode 1 shakes vertically only and mode 2 horizontally only.
				case 1: offsetY = (int)radius; offsetX = 0; break;
				case 2: offsetX = (int)radius; offsetY = 0; break;
				default: {
					double nAngle;
					// Math.random() is below 1, which is less than π, so the modulo leaves it
					// unchanged and mode 3 picks a random direction of 0 to 1 radians. Mode 4 uses
					// the full r with a direction taken from angle.
					if (mode == 3) {
						nAngle = Math.random() % Math.toRadians(180.0);
					} else {
						nAngle = (int)(360.0F * angle % Math.toRadians(360.0));
						radius = r;
					}
					// sin and cos of the direction split the radius into x and y parts.
					nAngle = Math.abs(nAngle);
					offsetX = (int)(Math.sin(nAngle) * radius);
					offsetY = (int)(Math.cos(nAngle) * radius);
				} break;
				}
				engine.setScreenOffset(offsetX, offsetY, 7, true);
				
				// The local offsetY shadows the field, so this.offsetY is needed to get the top
				// bar's rest position.
				sprites[0].setY(baseY + offsetY);
				sprites[1].setY(offsetY + this.offsetY);
				
				// true keeps the effect being updated; it turns false once the effect is finished.
				if (!isFinished()) {
					result = true;
				}
			}
		}
		return result;
	}

	@Override
	public void resume() {
		super.resume();
		// release repeats this cleanup but does not call super.
		VibrationControl.getInstance().stop();
		manager.getHost().resetScreenOffset();
		if (sprites != null) {
			sprites[0].setY(baseY);
			sprites[0].setEnabled(false);
			sprites[1].setY(offsetY);
			sprites[1].setEnabled(false);
		}
	}

	@Override
	public void release() {
		VibrationControl.getInstance().stop();
		manager.getHost().resetScreenOffset();
		if (sprites != null) {
			sprites[0].setY(baseY);
			sprites[0].setEnabled(false);
			sprites[1].setY(offsetY);
			sprites[1].setEnabled(false);
		}
	}

	@Override
	public int getEffectType() {
		return 2;
	}

}
