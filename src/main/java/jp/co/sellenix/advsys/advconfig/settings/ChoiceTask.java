/*
 * Config panel that sets one VolumeProperty to 0 or 1 through two rows, plus a third close entry.
 * mainLoop repeats, calling yieldNode each pass, handling touch hits on the two rows and key
 * navigation, and stops on decide over the close entry. loadAssets must run before createSprites,
 * which builds the frame and cursor sprites; updateSliders moves the cursor to the row of the
 * current value and releaseSprites frees everything.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.input.event.TouchPosition;
import jp.co.sellenix.androidlib.input.KeyPadInputManager;
import jp.co.sellenix.androidlib.scene.BaseScene;
import jp.co.sellenix.androidlib.util.LogUtil;

public class ChoiceTask extends ConfigPanelBase {

	private int width;

	private int innerWidth;

	private String texturePath = "";

	/**
	 * テクスチャ
	 */
	private Texture texture = null;

	/**
	 * 枠
	 */
	private Sprite frameSprite = null;

	/**
	 * カーソル
	 */
	private Sprite cursorSprite = null;

	/**
	 * ○の表示位置
	 */
	protected final int[][] cursorPositions = new int[][] {
			{ 168, 158 }, { 168, 251 } };

	/**
	 * 閉じるボタンのアイテム番号
	 */
	private int maxIndex = 2;

	private VolumeProperty indexConverter;

	/**
	 * コンストラクタ
	 *
	 * @param scene
	 * @param textureName
	 * @param indexConverter
	 */
	public ChoiceTask(BaseScene scene, String textureName, VolumeProperty indexConverter) {
		super(scene);
		texturePath = textureName;
		this.indexConverter = indexConverter;
	}

	/**
	 * タッチ・キー入力を処理するメインループ
	 */
	@Override
	protected void mainLoop() {
		// タッチ処理用
		int curX = 0;
		int curY = 0;

		// Ends when canContinue() turns false or when decide is pressed on the close entry.
		while (canContinue()) {
			yieldNode();
			TouchPosition tp = EngineCore.sceneManager.getState().position;
			if (tp.valid) {
				curX = (int) tp.x;
				curY = (int) tp.y;
				// Hit boxes are 460 wide from x 168 and 78 tall from each row top, e.g. a touch at
				// (300, 260) falls in row 1, whose y range is 251 to 329.
				final int itemHeight = 78;
				final int index[] = new int[] { 158, 251 };
				int touch = -1;
				for (int i = 0; i < 2; i++) {
					if (curX >= 168 && curX <= 168 + 460 && curY >= index[i]
							&& curY <= index[i] + itemHeight) {
						touch = i;
						break;
					}
				}
				// A touch applies the row value and plays the enter sound even when it is already
				// the current value, unlike the decide key.
				if (-1 < touch) {
					EngineCore.soundManager.playEnterSe();
					indexConverter.setValue(touch);
					updateSliders();
				}
			}

			KeyPadInputManager INPUTSTATE = EngineCore.renderState;
			if (INPUTSTATE != null) {
				if (focused) {
					updateFadeAlpha();
					// 次の項目へ
					if (INPUTSTATE.isJustPressed(128)) {
						EngineCore.soundManager.playCursorSe();
						selectedIndex = (selectedIndex + 1) % (maxIndex + 1);
						refreshFocus();
					}
					// 前の項目へ
					if (INPUTSTATE.isJustPressed(64)) {
						EngineCore.soundManager.playCursorSe();
						// Java's % keeps the sign, so from 0 this gives -1 % 3 = -1, which the
						// next check wraps to maxIndex.
						selectedIndex = (selectedIndex - 1) % (maxIndex + 1);
						if (selectedIndex < 0) {
							selectedIndex = maxIndex;
						}
						refreshFocus();
					}
					// 決定
					if (INPUTSTATE.isJustPressed(1)) {
						if (maxIndex == selectedIndex) {
							break;
						} else {
							if (selectedIndex != indexConverter.getValue()) {
								EngineCore.soundManager.playEnterSe();
								indexConverter.setValue(selectedIndex);
								updateSliders();
							}
						}
					}
				}

				// When the input state reports a change, an unfocused panel gets focus with the
				// selection at the current value.
				if (INPUTSTATE.isChanged()) {
					if (focused == false) {
						focused = true;
						selectedIndex = indexConverter.getValue();
					}
					refreshFocus();
				}
			}
		}
		EngineCore.soundManager.playCancelSe();
	}

	/**
	 * フォーカスが移動したときの処理
	 */
	@Override
	protected void onFocusChanged(boolean up, int hard) {
		if (up) {
			focused = true;
			selectedIndex = indexConverter.getValue();
			refreshFocus();
		}
	}

	/**
	 * 各種コントロールのアルファ値を変更します。
	 * 
	 * @param alpha
	 *            アルファ値
	 */
	@Override
	protected void applyAlpha(int alpha) {
		if (frameSprite != null) {
			frameSprite.setAlpha(alpha);
		}

		if (cursorSprite != null) {
			cursorSprite.setAlpha(alpha);
		}

		super.applyAlpha(alpha);
	}

	/**
	 * クラス内で使用するテクスチャ類を読み込みます。
	 * 
	 * @return true:成功、false:失敗
	 */
	@Override
	protected boolean loadAssets() {
		boolean result = false;

		// With a null or blank texture path nothing is loaded and false is returned.
		if (texturePath != null && texturePath.trim().length() > 0) {

			texture = new Texture();

			// テクスチャを読み込む
			texture.load(texturePath);

			// The width fields and the bar size come from getLayer(): innerWidth is two less and
			// loadBar gets four less.
			final int widthHint = (getLayer());
			width = widthHint;

			innerWidth = (widthHint - 2);

			result = super.loadBar(innerWidth - 2);
		}

		return result;
	}

	/**
	 * スプライトを作成します。
	 * 
	 * @return true:成功、false:失敗
	 */
	@Override
	protected boolean createSprites() {
		boolean result = true;
		// Once frameSprite exists the call does nothing and returns true; otherwise texture, set
		// by loadAssets, must be non-null because isReady() is called on it.
		if (frameSprite == null) {
			if (!texture.isReady()) {
				result = false;
			} else {
				if (!super.createSprites()) {
					result = false;
				} else {
					int textureWidth = getLayer();

					// 枠のスプライト
					frameSprite = new Sprite();
					// テクスチャを設定する
					frameSprite.initTexture(texture, textureWidth);

					// スプライトの矩形を設定する
					frameSprite.setClip(0, 0, 506, 337);

					// スプライトの位置を設定する
					frameSprite.setOffset(147, 45);

					// 透過値を設定する
					frameSprite.setAlpha(getLevel());

					frameSprite.setEnabled(true);

					// カーソル
					cursorSprite = new Sprite();
					// The cursor gets a value two below the frame's, and updateSliders sets its
					// clip and offset before it is enabled.
					cursorSprite.initTexture(texture, textureWidth - 2);

					updateSliders();
					cursorSprite.setAlpha(getLevel());

					cursorSprite.setEnabled(true);

					result = true;

				}
			}
		}
		return result;
	}

	/**
	 * クラス内でのスプライトを削除します。
	 */
	@Override
	protected void releaseSprites() {

		if (frameSprite != null) {
			frameSprite.close();
		}

		if (cursorSprite != null) {
			cursorSprite.close();
		}

		if (texture != null) {
			texture.release();
		}

		frameSprite = null;
		cursorSprite = null;
		texture = null;
		super.releaseSprites();
	}

	/**
	 * 選択中の値に合わせてカーソルを設定します。
	 */
	@Override
	protected void updateSliders() {
		// refreshFocus sets refreshing around its call, so reset() runs only on direct calls.
		if (refreshing == false) {
			reset();
		}
		if (cursorSprite != null) {
			Sprite cursor = cursorSprite;
			// Value 0 shows the clip at y 341 on row 0; any other value shows the clip at y 420 on
			// row 1.
			if (indexConverter.getValue() == 0) {
				cursor.setClip(1, 341, 460, 78);
				cursor.setOffset(cursorPositions[0][0], cursorPositions[0][1]);
			} else {
				cursor.setClip(1, 420, 460, 78);
				cursor.setOffset(cursorPositions[1][0], cursorPositions[1][1]);
			}
		}
	}

	protected void refreshFocus() {
		LogUtil.error("***SetForcusSprite***:");
		// selectedIndex -1 moves no focus; 0 or 1 focuses the matching row position.
		if (selectedIndex == maxIndex) {
			focusAt(FocusTarget2.FORCUS_CLOSE, closeX, closeY);
		} else if (selectedIndex != -1) {
			focusAt(FocusTarget2.FORCUS_TWOSELECT,
					cursorPositions[selectedIndex][0],
					cursorPositions[selectedIndex][1]);
		}
		refreshing = true;
		updateSliders();
		refreshing = false;
	}
}
