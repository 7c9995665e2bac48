/*
 * Settings panel with two sliders, for waitTime (0..500) and autoWaitTime (0..3000), plus a close
 * entry, worked by key pad or by clickable widgets. mainLoop polls EngineCore.renderState each
 * frame. While the panel is focused, two keys move selectedIndex through the three entries, two
 * others step the selected value by 1% of its maximum, and the confirm key on the close entry ends
 * the loop. Values go through the accessors array straight into the shared SaveData footer, and
 * updateFocus redraws the sliders from those values. createSprites returns false until the window
 * texture from loadAssets is ready, then builds the sprites and the slider and button widgets
 * once.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SysSaveData;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.input.KeyPadInputManager;
import jp.co.sellenix.androidlib.ui.widget.Widget;
import jp.co.sellenix.androidlib.scene.BaseScene;

//
// テキスト表示設定パネルクラスです.
//
public class SliderConfigScreen extends ConfigPanelBase {

	/** 最大値を限定します.
	 * <pre>
	 * [0] 500 / テキスト出力スピード
	 * [1] 3000 / オート時テキスト自動消去時間
	 * </pre>
	 */
	private static final int[] maxValues = { 500, 3000 };
	/** 設定値保持クラスインスタンス. */
	SaveData settings = SysSaveData.getInstance().footer;
	/** 設定値アクセサクラス保持配列. */
	VolumeProperty[] accessors = { new FirstVolumeAccessor( this ), new SecondVolumeAccessor( this ) };
	/** 閉じるボタンのインデックス. */
	private int closeIndex = 2;
	/** テクスチャオブジェクト変数 */
	private Texture backgroundTexture = null;
	/**
	 * The window image is loaded in loadAssets and released in releaseSprites; backgroundTexture
	 * comes in through the constructor, is only drawn from, and is never released by this class.
	 */
	private Texture waitTexture = null;
	/** スプライトオブジェクト変数 */
	private Sprite frameSprite = null;
	/**
	 * Fill and thumb sprites are indexed like accessors and maxValues; entries stay null until
	 * createSprites and are set back to null by releaseSprites, so the null checks elsewhere are
	 * needed.
	 */
	private Sprite[] sliderBars = new Sprite[ 2 ];
	private Sprite[] sliderThumbs = new Sprite[ 2 ];

	//
	// コンストラクタ.
	//
	public SliderConfigScreen(BaseScene parent, Texture resource) {
		super(parent);
		//
		// 親テクスチャを保持します.
		//
		this.backgroundTexture = resource;
	}

	//
	// キー操作に追従するアニメーションループです.
	//
	@Override
	protected void mainLoop() {
		//
		// ループ開始です.
		//
		while( super.canContinue() ) {
			//
			// ループ待ち.
			//
			super.yieldNode();
			// 
			// 現在の入力状態を取得.
			//
			final KeyPadInputManager keyPad = EngineCore.renderState;
			// With no input state yet, the frame is skipped without touching focus.
			if ( keyPad == null ) {
				continue;
			}
			if ( this.focused ) {
				//
				// パネル画面.
				//
				this.resetOnCancel();
				this.updateFadeAlpha();
				//
				// 選択項目の移動.
				//
				if ( keyPad.isJustPressed( 128 ) ) {
					EngineCore.soundManager.playCursorSe();
					// There are three entries, 0 and 1 for the sliders and 2 for close; moving on
					// from 2 wraps to 0.
					selectedIndex = ( selectedIndex + 1 ) % ( closeIndex + 1 );
					updateFocus();
				}
				if ( keyPad.isJustPressed( 64 ) ) {
					EngineCore.soundManager.playCursorSe();
					selectedIndex = ( selectedIndex - 1 ) % ( closeIndex + 1 );
					// Java's % keeps the sign, so moving up from 0 gives -1 % 3 = -1, which is
					// turned into closeIndex.
					if ( selectedIndex < 0 ) {
						selectedIndex = closeIndex;
					}
					updateFocus();
				}
				//
				// バーを選択している場合の処理.
				//
				if ( selectedIndex < closeIndex && selectedIndex >= 0 ) {
					// One key step is 1% of the maximum: 5 for waitTime and 30 for autoWaitTime,
					// and never less than 1.
					int valueDelta = ( maxValues[ selectedIndex ] / 100 );
					valueDelta = ( valueDelta > 0 ) ? valueDelta : 1;
					//
					// バーを減らす.
					//
					if ( keyPad.isJustPressed( 256 ) || keyPad.isHeld( 256 ) ) {
						int currentValue = accessors[ selectedIndex ].getValue();
						currentValue -= valueDelta;
						if ( currentValue < 0 ) {
							currentValue = 0;
						}
						accessors[ selectedIndex ].setValue( currentValue );
						updateFocus();
					}
					//
					// バーを増やす.
					//
					if ( keyPad.isJustPressed( 512 ) || keyPad.isHeld( 512 ) ) {
						int currentValue = accessors[ selectedIndex ].getValue();
						currentValue += valueDelta;
						// The value is clamped at the slider maximum: autoWaitTime 2980 plus 30
						// gives 3010, which is stored as 3000.
						if ( currentValue > maxValues[ selectedIndex ] ) {
							currentValue = maxValues[ selectedIndex ];
						}
						accessors[ selectedIndex ].setValue(currentValue);
						updateFocus();
					}
				}
				//
				// 閉じるボタン選択時の処理. 
				//
				else {
					//
					// 決定ボタン.
					//
					if ( keyPad.isJustPressed( 1 ) ) {
						// Leaving the loop plays the cancel sound below and returns from execute.
						break;
					}
				}
			}
			//
			// 入力に変化があった場合はフォーカスを更新する.
			//
			if ( keyPad.isChanged() ) {
				// Any input change while the panel is unfocused takes focus and selects the first
				// slider.
				if ( !this.focused ) {
					this.focused = true;
					this.selectedIndex = 0;
				}
				updateFocus();
			}
		}
		//
		// ループ終了時の効果音.
		//
		EngineCore.soundManager.playCancelSe();
	}

	//
	// 継承:ConfigPanelBase<br>
	// フォーカスの値が変化した場合に呼び出されます.
	//
	@Override
	protected void onFocusChanged(boolean focus, int selectd) {
		// Only gaining focus is handled; losing it leaves focused and selectedIndex as they are.
		if ( focus ) {
			this.focused = true;
			this.selectedIndex = selectd;
			this.updateFocus();
		}
	}

	//
	// 継承:ConfigPanelBase<br>
	// アルファ値を設定します.
	//
	@Override
	protected void applyAlpha( int odds ) {
		if ( this.frameSprite != null ) {
			this.frameSprite.setAlpha( odds );
		}
		if ( this.sliderBars != null ) {
			for ( int i = 0, length = this.sliderBars.length; i < length; i ++ ) {
				if ( this.sliderBars[ i ] != null ) {
					this.sliderBars[ i ].setAlpha( odds );
				}
			}
		}
		if ( this.sliderThumbs != null ) {
			for ( int i = 0, length = this.sliderThumbs.length; i < length; i ++ ) {
				if ( this.sliderThumbs[ i ] != null ) {
					this.sliderThumbs[ i ].setAlpha( odds );
				}
			}
		}
		// This class's own sprites are updated first, then the same value is passed on to the base
		// class.
		super.applyAlpha( odds );
	}

	//
	// このクラスで使用する画像リソースをロードします.<br>
	//
	@Override
	protected boolean loadAssets() {
		//
		// ウィンドウの画像.
		//
		final String path = "sys/cg/config/tex_win_waittime.png";
		this.waitTexture = new Texture();
		this.waitTexture.load( path );
		//
		// レイヤの決定.
		//
		final int level = getLayer() - 2 - 2;
		return super.loadBar( level );
	}

	//
	// スプライトオブジェクトを生成します.<br>
	//
	@Override
	protected boolean createSprites() {
		//
		// 生成済みチェック.
		//
		if ( this.frameSprite != null ) {
			// frameSprite is set only after the base class succeeds, so it marks a finished build
			// and repeated calls create nothing twice.
			return true;
		}
		//
		// テクスチャの読み込み待ち.
		//
		if ( !this.waitTexture.isReady() ) {
			// Returns false while the window texture is still loading; nothing has been created
			// yet, so a later call starts from the beginning.
			return false;
		}
		//
		// 親クラス生成.
		//
		if ( !super.createSprites() ) {
			return false;
		}
		//
		// レイヤを決定.
		//
		final int frontLayer = this.getLayer();
		// The frame sits on the scene layer, slider fills two layers below it, and thumbs three
		// below.
		final int backLayer = frontLayer - 2;
		//
		// フレーム.
		//
		this.frameSprite = new Sprite();
		this.frameSprite.initTexture(this.waitTexture, frontLayer);
		this.frameSprite.setClip( 0, 0, 506, 337 );
		this.frameSprite.setOffset( 147, 45 );
		// New sprites take the current level so they match a fade that is already under way.
		this.frameSprite.setAlpha( this.getLevel() );
		this.frameSprite.setEnabled( true );
		//
		// バーオブジェクトの生成 - 初期化
		//
		int[] verticals = { 18, 35 };
		int[] offsetTop = { 206, 266 };
		for (int i = 0; i < 2; i ++ ) {
			this.sliderBars[i] = new Sprite();
			this.sliderBars[i].initTexture(this.backgroundTexture, backLayer);
			// Fill clips start 246 wide; updateSliders then narrows them to match the current
			// value.
			this.sliderBars[i].setClip(1, verticals[i], 246, 16);
			this.sliderBars[i].setOffset( 344, offsetTop[i] );
			this.sliderBars[i].setAlpha( this.getLevel() );
			this.sliderBars[i].setEnabled( true );
		}
		//
		// つまみオブジェクトの生成 - 初期化
		//
		int[] thumbTops = { 186, 246 };
		for (int i = 0; i < 2; i ++ ) {
			this.sliderThumbs[ i ] = new Sprite();
			this.sliderThumbs[ i ].initTexture(this.backgroundTexture, backLayer - 1);
			this.sliderThumbs[ i ].setClip(249, 1, 39, 36);
			this.sliderThumbs[ i ].setOffset( 328, thumbTops[ i ] );
			this.sliderThumbs[ i ].setAlpha( this.getLevel() );
			this.sliderThumbs[ i ].setEnabled( true );
		}

		//
		// ボタンの設定.
		//
		this.ticker.releaseAll();
		final Widget[] bars = new Widget[ 4 ];				// バー1本->ボタン2個
		final int[] buttonTop =
			{
				196,
				256
			};				// ボタンの上端.
		for ( int i = 0; i < 2; i ++ ) {
			try {
				//
				// バー生成.
				//
				final SliderBar bar =
					new SliderBar(
							this,
							this,
							this.accessors[ i ],
							39,
							36,
							328,
							thumbTops[ i ],
							240
					);
				// The range and starting position come from maxValues and the saved value, so the
				// knob shows the settings before any input.
				bar.setMinMax( 0, this.maxValues[ i ] );
				bar.setValue( this.accessors[ i ].getValue() );
				this.ticker.add( bar );
				//
				// ボタン作成.
				//
				bars[ i * 2 + 0 ] =
					new DecreaseButton(
							this,
							this,
							this.accessors[ i ],
							bar,
							302,
							buttonTop[ i ],
							36,
							36
					);
				bars[ i * 2 + 1 ] =
					new IncreaseButton(
							this,
							this,
							this.accessors[ i ],
							bar,
							595,
							buttonTop[ i ],
							36,
							36 );
			}
			catch ( Exception e ) {
				// A failure for one slider is printed only in debug mode, and building continues
				// with the next slider.
				if ( EngineCore.debugMode ) {
					e.printStackTrace();
				}
			}
		}
		for ( int i = 0; i < bars.length; i ++ ) {
			this.ticker.add( bars[ i ] );
		}
		return true;
	}

	//
	// 継承:ConfigPanelBase<br>
	// 所有するスプライトオブジェクトを解放します.<br>
	//
	@Override
	protected void releaseSprites() {
		//
		// オブジェクト開放.
		//
		if ( this.frameSprite != null ) {
			this.frameSprite.close();
		}
		if ( this.sliderBars != null ) {
			for ( int i = 0, length = this.sliderBars.length; i < length; i ++ ) {
				if ( this.sliderBars[ i ] != null ) {
					this.sliderBars[ i ].close();
				}
				this.sliderBars[ i ] = null;
			}
		}
		if ( this.sliderThumbs != null ) {
			for ( int i = 0, length = this.sliderThumbs.length; i < length; i ++ ) {
				if ( this.sliderThumbs[ i ] != null ) {
					this.sliderThumbs[ i ].close();
				}
				this.sliderThumbs[ i ] = null;
			}
		}
		//
		// リソース開放.
		//
		if ( this.waitTexture != null ) {
			// Only waitTexture is released; backgroundTexture, passed in by the constructor, is
			// left alone.
			this.waitTexture.release();
		}
		//
		// 参照を開放して親クラスの処理を呼び出します.
		//
		this.frameSprite = null;
		this.waitTexture = null;
		// References are dropped before the base class cleans up, so a later createSprites finds
		// frameSprite null and rebuilds.
		super.releaseSprites();
	}

	//
	// 継承:ConfigPanelBase<br>
	// バーとつまみの位置を更新します.
	//
	@Override
	protected void updateSliders() {
		//
		// スプライトオブジェクトの各値を更新.
		//
		int[] verticals = { 18, 35 };
		for (int i = 0; i < 2; i ++ ) {
			final Sprite sliderBar = this.sliderBars[ i ];
			final Sprite sliderThumb = this.sliderThumbs[ i ];
			final int currentValue = this.accessors[ i ].getValue();
			final int maxValue = this.maxValues[ i ];
			if ( sliderBar != null ) {
				// The fill width scales the value to 246 pixels: waitTime 250 of 500 gives 123.
				sliderBar.setClip( 1, verticals[ i ], ( currentValue * 246 / maxValue ), 16 );
			}
			if ( sliderThumb != null ) {
				// The thumb's left edge is the fill width plus 325: 123 gives 448, 0 gives 325
				// (clamped to 328), and 500 gives 571 (clamped to 568), keeping the thumb within
				// the 240-pixel span from 328.
				int currentLeft = ( currentValue * 246 / maxValue ) + 325;
				//
				// 左右端を飛び越えた場合にクランプ.
				//
				if ( currentLeft <= 328 ) {
					currentLeft = 328;
				}
				else if ( currentLeft >= 568 ) {
					currentLeft = 568;
				}
				sliderThumb.setX( currentLeft );
			}
		}
	}

	//
	// 選択位置に合わせてフォーカスを更新します.<br>
	//
	protected void updateFocus() {
		//
		// バーとつまみの位置を更新.
		//
		this.updateSliders();
		//
		// 閉じるボタン選択.
		//
		if ( this.selectedIndex == this.closeIndex ) {
			// Index 2 is the close entry and is focused at the base class's close position.
			this.focusAt(FocusTarget2.FORCUS_CLOSE, this.closeX, this.closeY);
		}
		//
		// バーを選択.
		//
		else if ( this.selectedIndex != -1 ) {
			// The focus mark follows the selected thumb sprite, which updateSliders has just moved
			// to the current value.
			this.focusAt(FocusTarget2.FORCUS_BAR, this.sliderThumbs[ this.selectedIndex ].getX(), this.sliderThumbs[ this.selectedIndex ].getY() );
		}
	}
}
