/*
 * Draws the AUTO, SKIP and BACK status icons as animated sprites. The steps run in a fixed order.
 * init releases any old resources and starts loading two textures. tryPrepare is then polled until
 * every texture reports ready, and at that point it binds the three sprites and sets active. Until
 * then, update does nothing. After that, each update shows at most one sprite, chosen by the mode
 * flags inherited from ScreenFilter, and advances a shared frame counter.
 */
package jp.co.sellenix.advsys.control;

import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;

/**
 * AUTOアイコンのコントロール
 * 
 * AUTO/SKIP/BACKのアイコンを表示するクラス
 * 
 */
public class IconControl extends ScreenFilter {

	/** アイコンの表示状態 */
	boolean active = false;
	/** アニメーション用フレームカウンタ */
	int frame = 0;
	/** アイコン画像を保持するテクスチャ */
	Texture[] textures = null;
	/** アイコンを表示するスプライト */
	Sprite[] sprites = null;
	/** アイコン画像の位置(X) */
	int originX = 0;
	/** アイコン画像の位置(Y) */
	int originY = 0;

	/**
	 * デフォルト位置にAUTOアイコンをセット
	 */
	public IconControl() {
		// The no-argument constructor places the icons at 685, 15.
		setOrigin(685, 15);
	}

	/**
	 * AUTOアイコン画像の位置をセット
	 * 
	 * @param x
	 *            AUTOアイコン画像の位置(X)
	 * @param y
	 *            AUTOアイコン画像の位置(Y)
	 */
	public IconControl(int x, int y) {
		setOrigin(x, y);
	}

	private void setOrigin(int x, int y) {
		this.originX = x;
		this.originY = y;
	}

	@Override
	protected void update() {
		// Sprites and textures do not exist before init and tryPrepare, so nothing may be touched
		// until active is set.
		if (!active) {
			return;
		}
		int w = getMessageWidth();
		for (int i = 0; i < sprites.length; ++i) {
			sprites[i].setBufferSize(w);
		}

		Sprite autoSprite = sprites[0];
		Sprite skipSprite = sprites[1];
		Sprite rollbackSprite = sprites[2];
		// The modes are checked in priority order: BACK, then SKIP, then AUTO. BACK and SKIP cut
		// 100x50 cells from a 5x3 grid, and SKIP's grid starts 150 pixels down. For example, at
		// frame 17: BACK uses f=2 and clips (200,0); SKIP clips (200,150).
		if (isRollback()) {
			final int f = frame % 15;
			rollbackSprite.setClip((f % 5) * 100, f / 5 * 50, 100, 50);
			rollbackSprite.setEnabled(true);
			autoSprite.setEnabled(false);
			skipSprite.setEnabled(false);
		} else if (isSkip()) {
			final int f = frame % 15;
			skipSprite.setClip(f % 5 * 100, 150 + f / 5 * 50, 100, 50);
			rollbackSprite.setEnabled(false);
			autoSprite.setEnabled(false);
			skipSprite.setEnabled(true);
		} else if (isAuto()) {
			// AUTO uses the raw counter, 0 to 29, so it walks six rows. For example, frame 17
			// clips (200,150) from the AUTO texture.
			final int f = frame;
			autoSprite.setClip(f % 5 * 100, f / 5 * 50, 100, 50);
			rollbackSprite.setEnabled(false);
			autoSprite.setEnabled(true);
			skipSprite.setEnabled(false);
		} else {
			rollbackSprite.setEnabled(false);
			autoSprite.setEnabled(false);
			skipSprite.setEnabled(false);
		}
		// The counter wraps at 30. This is one full AUTO cycle, or two BACK or SKIP cycles.
		frame = (frame + 1) % 30;
	}

	public boolean init() {
		int i;
		// Calling release first lets init be called again without leaking the previous sprites and
		// textures.
		release();
		frame = 0;
		textures = new Texture[2];
		for (i = 0; i < textures.length; ++i)
			textures[i] = new Texture();
		textures[0].load("sys/cg/adv/icon_auto.png");
		textures[1].load("sys/cg/adv/icon_back_skip.png");
		sprites = new Sprite[3];
		for (i = 0; i < sprites.length; ++i)
			sprites[i] = new Sprite();
		return true;
	}

	/**
	 * Returns false while init has not run or any texture is still loading. Once active is set,
	 * the sprites are never rebound.
	 */
	public boolean tryPrepare() {
		if (active)
			return true;
		if (textures == null)
			return false;
		if (sprites == null)
			return false;
		for (Texture t : textures) {
			if (!t.isReady())
				return false;
		}

		// bootstrap.
		sprites[0].initTexture(textures[0], getMessageWidth());
		sprites[0].setClip(0, 0, 100, 50);
		sprites[0].setOffset(originX, originY);
		// Sprites 1 and 2 share the second texture. Sprite 1 starts at the SKIP rows and sprite 2
		// at the BACK rows.
		sprites[1].initTexture(textures[1], getMessageWidth());
		sprites[1].setClip(0, 150, 100, 50);
		sprites[1].setOffset(originX, originY);
		sprites[2].initTexture(textures[1], getMessageWidth());
		sprites[2].setClip(0, 0, 100, 50);
		sprites[2].setOffset(originX, originY);

		active = true;
		return true;
	}

	public void release() {
		// active is cleared first so that update stops touching the sprites before they are
		// nulled. Calling release again is harmless.
		active = false;
		if (sprites != null) {
			for (int i = 0; i < sprites.length; ++i) {
				if (sprites[i] != null) {
					sprites[i].release();
					sprites[i] = null;
				}
			}
			sprites = null;
		}
		if (textures != null) {
			for (int i = 0; i < textures.length; ++i) {
				if (textures[i] != null) {
					textures[i].release();
					textures[i] = null;
				}
			}
			textures = null;
		}
	}
}
