/*
 * Config panel with one to four horizontal sliders, each bound to a VolumeProperty in the range 0
 * to 255, plus a close entry at index itemCount. The constructor picks the row y values from
 * itemCount; loadAssets then createSprites build the window, bar and label sprites and the
 * SliderBar and button widgets in ticker. mainLoop moves the selection and steps the focused value
 * by 2 until decide on the close entry, and updateSliders redraws each bar and label from its
 * value.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.input.KeyPadInputManager;
import jp.co.sellenix.androidlib.scene.BaseScene;
import jp.co.sellenix.androidlib.ui.widget.Widget;
import jp.co.sellenix.androidlib.util.LogUtil;

public class MultiSliderTask extends ConfigPanelBase
{
	/**
	 * y位置(3項目)
	 */
	private static final int[] threeItemX = new int[] { 146, 236, 326 };

	/**
	 * y位置(4項目)
	 */
	private static final int[] fourItemX = new int[] { 146, 206, 266, 326 };

	/**
	 * スライダーの変化に応じて、値を制御します。
	 */
	private VolumeProperty[] sliders = null;

	private int itemCount = 0;

	private int[] itemY = new int[4];

	private Texture barTexture2 = null;

	private Texture windowTexture = null;

	/**
	 * 枠
	 */
	private Sprite windowSprite = null;

	private Sprite[] sliderSprites = new Sprite[4];

	private Sprite[] sliderLabelSprites = new Sprite[4];

	/**
	 * Static, so shared by all instances: set when an active panel posts message 21 and cleared
	 * whenever an inactive panel's mainLoop starts.
	 */
	private static boolean startSoundPlayed = false;

	boolean active = false;

	public MultiSliderTask(BaseScene scene, int itemCount,
			VolumeProperty[] indexConverters, Texture barTexture)
	{
		super(scene);
		this.itemCount = itemCount;
		this.sliders = indexConverters;
		this.barTexture2 = barTexture;

		for (int i = 0; i < itemY.length; i++)
		{
			itemY[i] = 0;
		}
		// Row y values: 1 item uses 236; 2 use 206 and 266; 3 use 146, 236, 326; 4 use 146, 206,
		// 266, 326. Any other count leaves every row at 0.
		switch (this.itemCount)
		{
		case 1:
			itemY[0] = threeItemX[1];
			break;
		case 2:
			itemY[0] = fourItemX[1];
			itemY[1] = fourItemX[2];
			break;
		case 3:
			itemY[0] = threeItemX[0];
			itemY[1] = threeItemX[1];
			itemY[2] = threeItemX[2];
			break;
		case 4:
			itemY[0] = fourItemX[0];
			itemY[1] = fourItemX[1];
			itemY[2] = fourItemX[2];
			itemY[3] = fourItemX[3];
			break;
		default:
			break;
		}
	}

	/**
	 * キー入力を処理するメインループ
	 */
	@Override
	protected void mainLoop()
	{

		if (!active)
		{
			startSoundPlayed = false;
		}
		else if (startSoundPlayed == false)
		{
			startSoundPlayed = true;
			EngineCore.postEmptyMessage(21);
		}

		KeyPadInputManager INPUTSTATE;

		while (canContinue())
		{
			yieldNode();

			// すべてのキーの入力の状態を取得
			INPUTSTATE = EngineCore.renderState;

			if (INPUTSTATE != null)
			{
				if (this.focused)
				{
					resetOnCancel();
					updateFadeAlpha();
					// 前の項目へ
					if (INPUTSTATE.isJustPressed(64))
					{
						EngineCore.soundManager.playCursorSe();
						// With itemCount 3, moving back from 0 gives -1 % 4 = -1, which wraps to
						// 3, the close entry.
						selectedIndex = (selectedIndex - 1)
								% (this.itemCount + 1);
						if (selectedIndex < 0)
						{
							selectedIndex = itemCount - 1 + 1;
						}
						this.refreshFocus();
					}
					// 次の項目へ
					if (INPUTSTATE.isJustPressed(128))
					{
						EngineCore.soundManager.playCursorSe();
						selectedIndex = (selectedIndex + 1)
								% (this.itemCount + 1);
						this.refreshFocus();
					}
					// Left and right act only on a slider row; a held key counts on every pass, so
					// the value moves by 2 per loop.
					if (selectedIndex < itemCount)
					{
						// 値を減らす
						if (INPUTSTATE.isJustPressed(256)
								|| INPUTSTATE
										.isHeld(256))
						{
							// Clamped to 0, e.g. 1 - 2 = -1 becomes 0; the increase side clamps at
							// 255.
							int v = sliders[selectedIndex].getValue()-2;
							if(v<0)
								v = 0;
							sliders[selectedIndex].setValue(v);
							this.refreshFocus();
						}
						// 値を増やす
						if (INPUTSTATE.isJustPressed(512)
								|| INPUTSTATE
										.isHeld(512))
						{
							int v = sliders[selectedIndex].getValue()+2;
							if(v>255)
								v = 255;
							sliders[selectedIndex].setValue(v);
							this.refreshFocus();
						}
					}
					// 決定
					if (INPUTSTATE.isJustPressed(1)
							&& selectedIndex == itemCount)
					{
						break;
					}
				}
				if (INPUTSTATE.isChanged())
				{
					// When the input state reports a change, an unfocused panel gets focus on the
					// first slider.
					if (this.focused == false)
					{
						this.focused = true;
						selectedIndex = 0;
					}
					this.refreshFocus();
				}
			}

		}
		EngineCore.soundManager.playCancelSe();
	}

	/**
	 * フォーカスが移動したときの処理
	 */
	@Override
	protected void onFocusChanged(boolean up, int hard)
	{
		if (up)
		{
			this.focused = true;
			// hard becomes the selection; refreshFocus indexes the label sprites with it unless it
			// equals itemCount or -1.
			this.selectedIndex = (hard);
			this.refreshFocus();
		}
	}

	/**
	 * 各種コントロールのアルファ値を変更します。
	 * 
	 * @param value
	 *            アルファ値
	 */
	@Override
	protected void applyAlpha(int value)
	{
		if (windowSprite != null)
		{
			windowSprite.setAlpha(value);
		}

		if (sliderSprites != null)
		{
			int len = sliderSprites.length;

			for (int i = 0; i < len; i++)
			{
				if (sliderSprites[i] != null)
				{
					sliderSprites[i].setAlpha(value);
				}
			}
		}

		if (sliderLabelSprites != null)
		{
			int len2 = sliderLabelSprites.length;

			for (int i = 0; i < len2; i++)
			{
				if (sliderLabelSprites[i] != null)
				{
					sliderLabelSprites[i].setAlpha(value);
				}
			}
		}

		super.applyAlpha(value);
	}

	/**
	 * クラス内で使用するテクスチャ類を読み込みます。
	 * 
	 * @return true:成功、false:失敗
	 */
	@Override
	protected boolean loadAssets()
	{
		windowTexture = new Texture();
		windowTexture.load("sys/cg/config/tex_win_vol.png");

		// The bar is loaded with getLayer() minus 4; the window texture's load is not checked
		// here, and createSprites waits on its isReady().
		return super.loadBar(getLayer() - 2 - 2);
	}

	/**
	 * スプライトを作成します。
	 * 
	 * @return true:成功、false:失敗
	 */
	@Override
	protected boolean createSprites()
	{
		boolean result;
		if (windowSprite != null)
		{
			result = true;
		}
		else if (windowTexture.isReady() == false)
		{
			result = false;
		}
		else
		{
			if (super.createSprites() == false)
			{
				result = false;
			}
			else
			{
				int textureWidth = getLayer();

				// The window gets getLayer(), bars two less and labels three less as the second
				// initTexture argument.
				final int ww = textureWidth - 2;

				// 枠のスプライト
				windowSprite = new Sprite();
				// テクスチャを設定する
				windowSprite.initTexture(windowTexture, textureWidth);

				// スプライトの矩形を設定する
				windowSprite.setClip(0, 0, 506, 337);

				// スプライトの位置を設定する
				windowSprite.setOffset(147, 45);

				// 透過値を設定する
				windowSprite.setAlpha(getLevel());

				windowSprite.setEnabled(true);

				// スライダー
				for (int i = 0; i < itemCount; i++)
				{
					sliderSprites[i] = new Sprite();

					sliderSprites[i].initTexture(barTexture2, ww);

					// The full bar clip is 246 by 16 at x 344; updateSliders later narrows its
					// width to match the value.
					sliderSprites[i].setClip(1, 1, 246, 16);
					sliderSprites[i].setOffset(344, itemY[i]);
					sliderSprites[i].setAlpha(getLevel());
					sliderSprites[i].setEnabled(true);
				}

				for (int i = 0; i < itemCount; i++)
				{
					sliderLabelSprites[i] = new Sprite();

					sliderLabelSprites[i].initTexture(barTexture2, ww - 1);

					sliderLabelSprites[i].setClip(249, 1, 39, 36);
					sliderLabelSprites[i].setOffset(328, itemY[i] - 20);

					sliderLabelSprites[i].setAlpha(getLevel());
					sliderLabelSprites[i].setEnabled(true);
				}

				Widget[] widgetArray;

				ticker.releaseAll();

				// Two button slots per item, left at 2i and right at 2i+1, enough for four items;
				// they are added to the ticker after all SliderBars.
				widgetArray = new Widget[8];

				for (int i = 0; i < itemCount; i++)
				{
					try
					{
						// Each SliderBar covers the label area at row y minus 20 and spans 240
						// pixels with range 0 to 255; the buttons sit at x 302 and 595.
						SliderBar widget = new SliderBar(this, this,
								sliders[i], 39, 36, 328, itemY[i] - 20, 240);
						widget.setMinMax(0, 255);
						widget.setValue(sliders[i].getValue());
						ticker.add(widget);

						Widget widgetLeft = new DecreaseButton(this,
								this, sliders[i], widget, 302, itemY[i] - 10,
								36, 36);
						widgetArray[0+i*2] = widgetLeft;

						Widget widgetRight = new IncreaseButton(this,
								this, sliders[i], widget, 595, itemY[i] - 10,
								36, 36);
						widgetArray[1+i*2] = widgetRight;
					}
					catch (Exception e)
					{
						if (EngineCore.debugMode)
						{
							e.printStackTrace();
						}
					}
				}

				for (int i = 0; i < widgetArray.length; i++)
				{
					ticker.add(widgetArray[i]);
				}

				result = true;
			}
		}
		return result;
	}

	/**
	 * クラス内でのスプライトを削除します。
	 */
	@Override
	protected void releaseSprites()
	{
		// Widgets are released first, then sprites and texture; windowSprite is nulled so a later
		// createSprites call builds everything again.
		ticker.releaseAll();
		if (windowSprite != null)
		{
			windowSprite.close();
		}

		if (sliderSprites != null)
		{
			int len = sliderSprites.length;
			for (int i = 0; i < len; i++)
			{
				if (sliderSprites[i] != null)
				{
					sliderSprites[i].close();
				}

				sliderSprites[i] = null;
			}
		}

		if (sliderLabelSprites != null)
		{
			int len2 = sliderLabelSprites.length;
			for (int i = 0; i < len2; i++)
			{
				if (sliderLabelSprites[i] != null)
				{
					sliderLabelSprites[i].close();
				}

				sliderLabelSprites[i] = null;
			}
		}

		if (windowTexture != null)
		{
			windowTexture.release();
		}

		windowSprite = null;
		windowTexture = null;
		super.releaseSprites();
	}

	/**
	 * スライダーにより制御された値を設定します。
	 */
	@Override
	protected void updateSliders()
	{
		if (sliders != null)
		{
			for (int i = 0; i < itemCount; i++)
			{
				Sprite sliderSprite = sliderSprites[i];
				Sprite labelSprite = sliderLabelSprites[i];
				int value = sliders[i].getValue();

				// インデックスの値を設定する
				if (sliderSprite != null)
				{
					// Bar width scales 0 to 255 onto 0 to 246 pixels, e.g. value 128 gives 128 *
					// 246 / 255 = 123.
					sliderSprite.setClip(1, 1, value * 246 / 255, 16);
				}

				if (labelSprite != null)
				{
					// Label x is the bar width plus 325, clamped to 328 to 568; value 0 gives 325,
					// raised to 328, and 255 gives 571, lowered to 568.
					int clipX = value * 246 / 255;

					clipX += 325;

					// 補正値
					if (clipX <= 328)
					{
						clipX = 328;
					}
					else if (clipX >= 568)
					{
						clipX = 568;
					}

					labelSprite.setOffset(clipX, itemY[i] - 20);
				}
			}
		}
		else
		{
			LogUtil.error("コンフィグの値設定用のConfigIndexConverterがnullです");
		}
	}

	protected void refreshFocus()
	{
		updateSliders();
		// Sprites are redrawn first; then focus goes to the close button or to the selected row's
		// label sprite position.
		if (selectedIndex == itemCount)
		{
			focusAt(FocusTarget2.FORCUS_CLOSE, closeX, closeY);
		}
		else if (selectedIndex != -1)
		{
			focusAt(FocusTarget2.FORCUS_BAR,
					sliderLabelSprites[selectedIndex].getX(),
					sliderLabelSprites[selectedIndex].getY());
		}
	}
}
