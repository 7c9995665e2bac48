/*
 * Scene that loops a two-phrase sample text so the user can see the current text settings at work.
 * execute creates one hidden TextArea per font size (24 and 28) and then repeatedly runs
 * animatePreview. Each run shows the area indexed by cursorStyle, fades its characters in with a
 * FadeRamp set up from speedValue, waits for a time derived from waitTime and autoWaitTime, and
 * moves on to the next phrase. It keeps copies of five settings fields and starts over as soon as
 * any of them differs from the shared SaveData footer. The text areas are released once the scene
 * can no longer continue.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SysSaveData;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.TextArea;
import jp.co.sellenix.androidlib.scene.BaseScene;
import jp.co.sellenix.androidlib.util.FadeRamp;
import jp.co.sellenix.androidlib.util.LogUtil;

/**
 * 簡単な日本語サンプル文章表示クラス.
 */
public class FontPreview extends BaseScene {

	/** 透明度. */
	private int alpha = 0;
	/** テキストエリアオブジェクト. */
	private TextArea[] textViews = null;
	/** 設定値保持クラスインスタンス. */
	private SaveData settings = SysSaveData.getInstance().footer;
	/** テキスト表示領域. */
	private int left = 0, top = 0, width = 0, height = 0;
	/** フェード用テーブル. */
	private FadeRamp alphaTable = null;
	
	//
	// コンストラクタです.
	//
	public FontPreview(BaseScene parent, int x, int y, int width, int height) {
		super(parent);
		this.left = x;
		this.top = y;
		this.width = width;
		this.height = height;
		this.alphaTable = new FadeRamp(32);
	}

	//
	// 継承:BaseScene<br>
	// シーンの処理本体です.<br>
	// アニメーションループの後にリソースを開放します.
	//
	@Override
	protected void execute() {
		this.animateLoop();
		this.releaseTextViews();
	}

	//
	// アニメーションループです.
	//
	private void animateLoop() {
		// animatePreview returns when settings change or when no area matches, so this loop calls
		// it again to restart with fresh values.
		if ( this.createTextViews() ) {
			while( super.canContinue() ) {			
				super.yieldNode();
				this.animatePreview();
			}
		}
	}

	//
	// プレビュー用アニメーションループです.
	//
	private void animatePreview() {
		//
		// 設定値から表示文字サイズ配列位置を取得.
		//
		final int textMode = settings.cursorStyle;
		// These copies are compared every frame against the live settings; any mismatch ends the
		// run, so the preview restarts with the new values.
		final int speedLevel = settings.speedLevel;
		final int speedValue = settings.speedValue;
		final int waitTime = settings.waitTime;
		final int autoWaitTime = settings.autoWaitTime;
		//
		// 表示文字列セットインデックス.
		//
		int writeIndex = 0;
		final String[] testPhraseSet= { 
			"設定をプレビューしています。", 
			"テキストやオートモードの設定が反映されます。"
		};
		//
		// テスト開始.
		//
		if ( this.textViews != null ) {
			//
			// エリアを消去、選択表示.
			//
			boolean clearEvent = false;
			TextArea selected = null;
			// Every area is cleared, and only the one whose index equals cursorStyle is enabled;
			// with two font sizes, cursorStyle 1 selects the size-28 area.
			for ( int i = 0; i < this.textViews.length; i ++ ) {
				if ( this.textViews[ i ] != null ) {
					this.textViews[ i ].clearText();
					if ( i == textMode ) {
						this.textViews[ i ].setEnabled( true );
						selected = this.textViews[ i ];
					}
					else {
						this.textViews[ i ].setEnabled( false );
					}
				}
			}
			//
			// テストの開始です.
			//
			if ( selected == null ) {
				// Reached when cursorStyle falls outside 0..length-1; after logging, animateLoop
				// yields a frame and tries again.
				LogUtil.error( "コンフィグで設定されているフォントサイズに対応するテキストエリアが存在しません" ); 
				return;
			}
			else {
				// clearEvent, set by either inner loop, stops this loop, and the area is then
				// cleared and disabled below.
				while( super.canContinue() && !clearEvent ) {
					//
					// 設定変更で中断.
					//
					super.yieldNode();
					selected.setText( testPhraseSet[ writeIndex ] );
					// The visible count is read right after setText, before output finishes; it
					// sets both how many cells are faded and how long the auto wait lasts.
					final int visibleCount = selected.getVisibleCount();
					//
					// テキスト出力完了まで待機.
					//
					while( !selected.isReady() ) {
						super.yieldNode();
					}
					//
					// 消去待ち時間を算出.
					//
					int defrostFrame = EngineCore.toFrameCount( ( waitTime * visibleCount ) + autoWaitTime );
					//
					// フェードインアニメーション.
					//
					this.alphaTable.setupFade( speedValue );
					while( super.canContinue() ) {
						super.yieldNode();
						//
						// 設定内容が変更された.
						//
						if ( textMode != this.settings.cursorStyle || speedLevel != this.settings.speedLevel || speedValue != this.settings.speedValue || waitTime != this.settings.waitTime || autoWaitTime != this.settings.autoWaitTime ) {
							clearEvent = true;
							break;
						}
						//
						// α値をフェードさせる.
						//
						this.alphaTable.advance();
						for ( int j = 0; j < visibleCount; j ++ ) {
							// Each cell's ramp value is scaled by the scene alpha stored by
							// setAlpha: ramp 255 with alpha 128 gives 128, and scene alpha 0 keeps
							// the text hidden.
							selected.setCellAlpha( j, this.alphaTable.valueAt( j ) * this.alpha / 255 );
						}
						//
						// 終端のセルが可視化した.
						//
						if ( this.alphaTable.valueAt( visibleCount - 1 ) >= 255 ) {
							break;
						}
					}
					//
					// 自動送り待ちアニメーション.
					//
					while( super.canContinue() ) {
						super.yieldNode();
						//
						// 設定内容が変更された.
						//
						if ( textMode != this.settings.cursorStyle || speedLevel != this.settings.speedLevel || speedValue != this.settings.speedValue || waitTime != this.settings.waitTime || autoWaitTime != this.settings.autoWaitTime ) {
							clearEvent = true;
							break;
						}
						//
						// 指定値に到達した.
						//
						if ( defrostFrame > 0 ) {
							defrostFrame --;
						}
						if ( defrostFrame <= 0 ) {
							break;
						}
					}
					// Alternates between the two phrases: 0, 1, 0, and so on.
					writeIndex ++;
					writeIndex %= testPhraseSet.length;
				}
				//
				// 選択されたテキストエリアを閉じる.
				//
				selected.clearText();
				selected.setEnabled( false );
			}
		}
	}

	//
	// 透明度を設定します.<br>
	//
	public final void setAlpha( int newValue ) {
		this.alpha = newValue;
		// Stores the alpha used for per-cell scaling in animatePreview and also applies it to
		// every area built by createTextViews.
		for ( int i = 0; i < this.textViews.length; i ++ ) {
			this.textViews[ i ].setAlpha( newValue );
		}
	}

	//
	// 有効無効を設定します.<br>
	//
	public final void setActive( boolean newValue ) {
		for ( int i = 0; i < this.textViews.length; i ++ ) {
			this.textViews[ i ].setEnabled( newValue );
		}
	}

	//
	// プレビューエリアを生成します.
	//
	private boolean createTextViews() {
		//
		// リソース開放.
		//
		this.releaseTextViews();
		//
		// レイヤ番号取得.
		//
		final int textLayer = getLayer();
		//
		// フォントサイズ定義配列.
		//
		final int[] fontSizeArray = { 24, 28 };
		final int length = fontSizeArray.length;
		//
		// テキストエリア作成.
		//
		this.textViews = new TextArea[ length ];
		for ( int i = 0; i < length; i ++ ) {
			final int currentSize = fontSizeArray[ i ];
			final int currentX = this.left;
			// Centres each font size vertically in the preview box, raised by 2: a box 40 high
			// with size 24 gives top + 6.
			final int currentY = this.top + ( this.height - currentSize ) / 2 - 2;
			final int currentWidth = this.width;
			final int currentHeight = this.height;
			this.textViews[ i ] = new TextArea( currentSize, currentX, currentY, currentWidth, currentHeight, 64 );
			// Each area receives the scene layer through setBufferSize and starts hidden and fully
			// transparent until animatePreview enables one.
			this.textViews[ i ].setBufferSize( textLayer );
			this.textViews[ i ].setEnabled( false );
			this.textViews[ i ].setAlpha( 0 );
		}
		return true;
	}

	//
	// リソースを開放します.
	//
	private final void releaseTextViews() {
		//
		// テキストエリアの開放.
		//
		if ( this.textViews != null ) {
			// Each area is closed and nulled before the array is dropped, so calling this again,
			// or before creation, does nothing.
			for ( int i = 0, length = this.textViews.length; i < length; i ++ ) {
				if ( this.textViews[ i ] != null ) {
					this.textViews[ i ].close();
					this.textViews[ i ] = null;
				}
			}
			this.textViews = null;
		}
	}
}
