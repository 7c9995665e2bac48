/*
 * Shows two frame-rate figures as full-width digits in a TextArea overlay, but only while
 * EngineCore.debugMode is true. The text is refreshed every 15 frames for as long as the scene
 * keeps running. A static lock and running flag, shared by every instance, let only one instance
 * draw at a time; a later instance logs a message and returns at once. execute runs the drawing
 * loop and then destroys the overlay.
 */
package jp.co.sellenix.androidlib.util.debug;

import android.app.ActivityManager;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.TextArea;
import jp.co.sellenix.androidlib.scene.BaseScene;
import jp.co.sellenix.androidlib.util.LogUtil;
import jp.co.sellenix.androidlib.util.FullWidthNumbers;

/**
 * 画面に現在のFPSを表示します。
 * EngineCore.debugMode = falseの場合は呼び出しても効果ありません
 * ユーザー側アプリのFPS低下の一因となる可能性がある為、release版では非表示です
 */
public class FpsDisplayTask extends BaseScene {

	/** 多重起動防止用のロックと実行中フラグ */
	private static Object lock = new Object();
	/**
	 * Static, so it is shared across all instances, and it is only read or written while holding
	 * lock.
	 */
	private static volatile boolean running = false;

	/** 表示用のテキストエリア */
	TextArea overlay = null;
	StringBuffer text = null;

	/** 位置・サイズ */
	private int posX = 0;
	private int posY = 0;
	private int size = 0;

	private ActivityManager.MemoryInfo memoryInfo = null;

	/**
	 * コンストラクタ。
	 * @param parent
	 * @param posX テキストエリアの表示X座標
	 * @param posY テキストエリアの表示Y座標
	 * @param size テキストエリアの表示サイズ
	 */
	public FpsDisplayTask(BaseScene parent, int posX, int posY, int size) {
		super(parent);
		this.posX = posX;
		this.posY = posY;
		this.size = size;
		// The same layer value of 48 is given to the overlay as its buffer size in drawLoop.
		setLayer(48);
	}

	/**
	 * 数値を全角に置き換えます
	 * @param num 置き換え対象の数値
	 * @return 数値を全角に置き換えられた文字列
	 */
	private String formatNumber( int num ){
		String ret = FullWidthNumbers.toFullWidth(num);
		return ret;
	}

	/**
	 * テキストエリアを破棄します。
	 */
	private void releaseOverlay() {
		if(overlay != null)
			overlay.destroy();
		overlay = null;
		if(text != null)
			text.delete( 0, text.length() );
		text = null;
	}

	private void drawLoop() {
		// Any leftover overlay is cleared before the debug-mode check, so with debugMode false the
		// task ends with nothing shown.
		releaseOverlay();

		if( EngineCore.debugMode ){
			synchronized( lock ){
				// A second instance started while one is drawing returns without touching the
				// flag, so the running instance's state stays intact.
				if( running ){
					LogUtil.info("既にFPS表示用のタスク走っちゃってました"
								 +"ので終了します");
					// 既にタスクは走っている
					return;
				}
				running = true;
			}
	
			// TextAreaを生成する
			if(this.text == null)
				this.text = new StringBuffer(512);
			this.overlay = new TextArea(posX, posY, size
										,EngineCore.viewport.getLogicalWidth(),posX,160);
			this.overlay.setBufferSize(getLayer());
			this.overlay.setEnabled(true);
			this.overlay.setText(formatNumber(0));
			this.overlay.setAlpha(255);

			int timer = 0;
			while(canContinue()) {
				yieldNode();

				// 15フレームごとに表示を更新する
				if(timer==0){
					// The buffer is cleared and reused, so each update holds only the latest pair
					// of rates.
					this.text.delete( 0 , this.text.length() );
					this.text.append( "ＧＴ" )
						.append( FullWidthNumbers.toFullWidth( EngineCore.uiLock.getFps() ) )
						.append( "/ＤＷ" )
						.append( FullWidthNumbers.toFullWidth( EngineCore.fps ) )
						.append( "[enter]" );

					this.overlay.setText( this.text.toString() );
					this.overlay.setAlpha(255);
				}
				timer=(timer+1)%15;
			}

			// The flag is cleared under the same lock, which lets a later instance start drawing
			// once this loop ends.
			synchronized( lock ){
				running = false;
			}
		}
	}

	@Override
	protected void execute() {
		// Calling releaseOverlay after drawLoop destroys the overlay once the loop stops.
		drawLoop();
		releaseOverlay();
		return;
	}

}
