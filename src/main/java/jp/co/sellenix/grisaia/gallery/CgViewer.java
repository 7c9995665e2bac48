/*
 * Shows a list of CG images one after another. Each image fades in and can be scrolled by drag or
 * by held buttons; a tap advances to the next image, and a cancel press or onBack leaves. execute
 * calls playCgSequence once and then drops the file list. playCgSequence uses two textures and two
 * sprites: it preloads the next file into one texture while the other is shown, and swaps indices
 * after each change. A CgScroller bound to the shown sprite keeps its scroll limits, and listed
 * files start in auto scroll.
 */
package jp.co.sellenix.grisaia.gallery;

import jp.co.sellenix.advsys.flag.FlagBase;
import jp.co.sellenix.androidlib.BackAction;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.gesture.GestureManager;
import jp.co.sellenix.androidlib.input.event.InputEvent;
import jp.co.sellenix.androidlib.scene.BaseScene;
import jp.co.sellenix.androidlib.util.LogUtil;
import jp.co.sellenix.grisaia.data.FileList;

//CgViewer画面の基底
public class CgViewer extends BaseScene implements BackAction
{
	
	Texture texture = null;		// CG画像テクスチャ
	Sprite cgSprite = null;
	String[] cgFiles = null;		// CGファイル名の配列
	/**
	 * Advanced by nextFile, so after a successful call it sits one ahead of the image shown. It is
	 * reset to 0 when a sequence ends.
	 */
	int fileIndex = 0;				// CGファイルのインデックス

	CgScroller scroller = new CgScroller(this);
	
	/**
	 * Set by onBack and read as a cancel in the input and overlay states. It is cleared when the
	 * first fade-in ends without a stop.
	 */
	boolean skipRequested = false;

	boolean hasComplete = false;

	boolean padEnabled = true;

	//自動スクロールする画像を列挙
	String[] stopFiles = new String[]{
		"cg/main_visual.png",
		"cg/ev_094_03.png",
		"cg/02#ev_075_01.png"
	};
	
	public CgViewer(BaseScene parent) {
		super(parent);
	}

	// 表示するCG画像pngを受取る
	public void setFiles(String[] fs)
	{
		// A null array is ignored and the previous list is kept. A null element would make new
		// String throw NullPointerException.
		if (fs != null) {
			// 文字列配列のコピー
			int max = fs.length;
			
			cgFiles = new String[max];
			for (int index = 0; index < max; index++) {
				cgFiles[index] = new String(fs[index]);
			}
			
			fileIndex = 0;
		}

	}
	
	// CGファイルが設定済みか
	public boolean getInstance()
	{
		// execute reads cgFiles.length, so this must be true before the scene runs.
		boolean res = (cgFiles != null);
		return res;
	}
	
	
	/**非同期ロード*/
	public boolean loadTexture(Texture t, String filename)
	{
		t.load(filename);
		
    	// Yields one frame at a time until the texture is ready or the scene may no longer run.
    	// The result is false only when shouldStop reports a stop.
    	while(!t.isReady() && canContinue()) {
    		yieldNode();
    	}
    	
		return !shouldStop();
	}
	
	// 次のファイルに進む.最後ならfalseを返す
	public boolean nextFile()
	{
		// Example: with 3 files and fileIndex 2, the increment gives 3, which is undone. The index
		// stays on the last file, and every later call also returns false.
		boolean more = false;
		
		fileIndex++;
		if (fileIndex >= cgFiles.length) {
			fileIndex--;
			more = false;
		} else {
			more = true;
		}
		return more;
	}
	
	public void playCgSequence()
	{
		int fadeTime = EngineCore.toFrameCount(500);		// フェード時間

		int zOrder = getLayer();
		// A new sprite starts at layer-2 and is moved to layer-1 by setBufferSize once it is fully
		// opaque.
		int spriteZOrder = zOrder - 1;
		int texZOrder = zOrder - 2;
		
		// テクスチャ
		Texture[] textures = new Texture[]{ new Texture(), new Texture()};
		Sprite[] sprites = new Sprite[2];
				
		// テクスチャソースのキャッシュを生成．
		Texture texture = textures[0];
		// If the first file fails, both textures are released and the method returns before
		// addNode.
		if (loadTexture(texture, cgFiles[0]) == false) {
			textures[0].release();
			textures[1].release();
			return;
		}			

		FlagBase flags = FileList.instance;
		// FileList's lower and upper bound values for the file become the image's x and y offset
		// and the scroller's origin.
		int orgn_x = flags.getLowerBound(cgFiles[0]);
		int orgn_y = flags.getUpperBound(cgFiles[0]);
		
		// スプライトの生成
		int activeIdx = 0;		// 表示するスプライト
		int inactiveIdx = 1;	// 破棄するスプライト
		int showIdx = 0;		// 表示するテクスチャ
		int preloadIdx = 1;		// 先読みするテクスチャ
		for (int i = 0; i < sprites.length; i++) {
			sprites[i] = new Sprite();
		}
				
		Sprite sprite = sprites[activeIdx];
		int width = texture.getWidth();
		int height = texture.getHeight();
		sprite.initTexture(texture, texZOrder);
		sprite.setOffset(orgn_x, orgn_y);
		sprite.setClip(0, 0, width, height);
		sprite.setAlpha(0);
		sprite.setFrameSize( width, height );
		sprite.setEnabled(true);		
		
		scroller.bindSprite(
				sprite,
				orgn_x, 
				orgn_y, 
				texture.getWidth(),
				texture.getHeight(), 
				EngineCore.viewport.getLogicalWidth(), 
				EngineCore.viewport.getLogicalHeight()
					);
		addNode(this);
		
		// コンプリート画像読み込み
		Texture cmpTexture = null;
		Sprite cmpSprite = null;
		CgScroller cmpScroller = null;
		if (hasComplete) {
			cmpTexture = new Texture();
			cmpSprite = new Sprite();
			cmpScroller = new CgScroller(this);			
			if (loadTexture(cmpTexture, "cg/2#complete.png") == false) {
				cmpSprite.close();
				cmpTexture.release();
				for (int k = 0; k < sprites.length; k++) {
					sprites[k].close();
					textures[k].release();
				}
				removeNode(this);
				return;
			}
			cmpSprite.initTexture(cmpTexture, texZOrder);
			cmpSprite.setOffset(0, 0);
			cmpSprite.setClip(0, 0, cmpTexture.getWidth(), cmpTexture.getHeight());
			cmpSprite.setAlpha(0);
			cmpSprite.setEnabled(true);
			
			cmpScroller.bindSprite(
					cmpSprite,
					0, 
					0, 
					cmpTexture.getWidth(),
					cmpTexture.getHeight(), 
					EngineCore.viewport.getLogicalWidth(), 
					EngineCore.viewport.getLogicalHeight()
						);			
		}

		// viewIdx is the file on screen. fileLoaded means a load of cgFiles[viewIdx+1] has been
		// started into textures[preloadIdx].
		int viewIdx = 0;
		boolean fileLoaded = false;

		// States: 0 is the first fade-in, 1 input, 2 switch to the next image, 3 fade-out, 4 the
		// complete overlay and 5 auto scroll.
		int state = 0;
		boolean terminated = false;
		boolean complteFadeUp = true;
		int alpha = 0;
		while(canContinue()&&(!terminated)) {
			switch(state) {
			case 0:						// フェードイン
			{
				int i = 0;
				// The counter only advances when consumeNextRequest returns false, so frames where
				// it returns true repeat the same alpha. Example: with fadeTime 30, step 15 gives
				// an alpha of 15*255/30 = 127.
				while (i <= fadeTime) {
					boolean needWait = consumeNextRequest();
					if (i <= fadeTime) {
						sprite.setAlpha(i*255/fadeTime);
					}
					yieldNode();
					if (!needWait) {
						i++;
					}
					if (shouldStop() || !canContinue()) {
						terminated = true;
						break;
					}
				}
				sprite.setAlpha(255);
				sprite.setBufferSize(spriteZOrder);
				
				// 次の読み込みを開始
				if (nextFile()) {
					textures[preloadIdx].load(cgFiles[viewIdx+1]);
					fileLoaded = true;
				}
							
				if (!terminated) {
					state = 1;
					skipRequested = false;
				}

				// The overlay state replaces state 1. A listed auto-scroll file overrides both,
				// because its check runs last.
				if (hasComplete) {
					state = 4;
					EngineCore.soundManager.playSeFile("pcm/se/8006.ogg");					
				}
				
				for (int j = 0; j < stopFiles.length; j++) {
					if (cgFiles[viewIdx].compareTo(stopFiles[j]) == 0) {
						state = 5;
						break;
					}
				}
				
				// After the swap, the next switch initialises the other sprite while this one
				// stays visible until it is closed there.
				int tmp = activeIdx;
				activeIdx = inactiveIdx;
				inactiveIdx = tmp;
				break;
			}
			case 1:						// メインループ
				{
					InputEvent inputEvent = GestureManager.getInstance().getState();
					// With no active gesture, the scroller's last touch is cleared every frame. A
					// held button therefore moves the image by the full 0.8*20 = 16 each frame.
					if (!inputEvent.active) {
						scroller.clearTouch();
					}
					if (EngineCore.renderState.isHeld(128)) {
						LogUtil.error("下ボタンを押下中");
						scroller.onDrag(0, -20);
					}
					if (EngineCore.renderState.isHeld(64)) {
						LogUtil.error("上ボタンを押下中");
						scroller.onDrag(0, 20);
					}
					
					if (shouldStop() || !canContinue()) {
						terminated = true;
					}
					
					if (padEnabled) {
						if ((inputEvent.motion.totalDx!=0.0f)||(inputEvent.motion.totalDy!=0.0f)) {
							scroller.onDrag(inputEvent.motion.totalDx, inputEvent.motion.totalDy);
				        } else {	//　スクロールしてない
				        	
							// クリックした場合
							if (inputEvent.position.valid || EngineCore.renderState.isJustPressed(33)) {
								EngineCore.soundManager.playEnterSe();
								if (fileLoaded) {
									scroller.resetPosition();
									state = 2;
								} else {
									terminated = true;
								}
								break;
							} else {
							// 右ボタンを押して終了
								if (EngineCore.renderState.isJustPressed(2) || skipRequested) {
									EngineCore.soundManager.playCancelSe();
									terminated = true;
									break;
								}
							}
				        }					
					} else {
						// 右ボタンを押して終了
						if (EngineCore.renderState.isJustPressed(2) || skipRequested) {
							EngineCore.soundManager.playCancelSe();
							terminated = true;
							break;
						}
					}
					
					yieldNode();
					break;
				}
			case 2:						// 次のCGに切り替え
			{
				int nextPreloadIdx;
				// Waits for the preload. The texture that was shown then becomes the next preload
				// target, and the preloaded one becomes the shown one.
				if (fileLoaded) {
					// ファイルの読み込み完了待ち
			    	while(!textures[preloadIdx].isReady() && canContinue()) {
			    		yieldNode();
			    	}
			    	if (shouldStop()) {
			    		terminated = true;
			    		break;
			    	}
			    	viewIdx++;
			    	fileLoaded = false;					
					nextPreloadIdx = showIdx;
					showIdx = preloadIdx;
				} else {
					nextPreloadIdx = preloadIdx;
				}
				
				orgn_x = flags.getLowerBound(cgFiles[viewIdx]);
				orgn_y = flags.getUpperBound(cgFiles[viewIdx]);
				
				final int WAITTIME = 600;
				sprite = sprites[activeIdx];
				texture = textures[showIdx]; 
				width = texture.getWidth();
				height = texture.getHeight();
				sprite.initTexture(texture, texZOrder);
				sprite.setOffset(orgn_x, orgn_y);
				sprite.setClip(0, 0, width, height);
				sprite.setAlpha(0);
				sprite.setEnabled(true);
				
				// The scroller is cleared and rebound to the new sprite with the new file's origin
				// and size, so limits from the previous image do not carry over.
				scroller.reset();
				scroller.bindSprite(
						sprite,
						orgn_x,
						orgn_y,
						texture.getWidth(),
						texture.getHeight(),
						EngineCore.viewport.getLogicalWidth(),
						EngineCore.viewport.getLogicalHeight()
						);				
				// The fade takes period frames (500 ms) inside a wait of MAX frames (600 ms).
				// During the fade the counter always advances; afterwards consumeNextRequest can
				// hold it.
				int MAX = EngineCore.toFrameCount(WAITTIME);
				int period = EngineCore.toFrameCount(500);
				int i = 0;
				while (i <= MAX) {
					boolean needWait = consumeNextRequest();
					if (i <= period) {
						sprite.setAlpha(i*255/period);
					}
					yieldNode();
					if (!needWait || (i < period)) {
						i++;
					}
					if (shouldStop() || !canContinue()) {
						terminated = true;
						break;
					}
				}
				sprite.setAlpha(255);
				sprite.setBufferSize(spriteZOrder);
				// Closes the sprite of the previous image before its texture is reloaded below for
				// the following file.
				sprites[inactiveIdx].close();
				if (nextFile()) {
					textures[nextPreloadIdx].load(cgFiles[viewIdx+1]);
					fileLoaded = true;
				}
				if (!terminated) {
					state = 1;
				}
				
				for (int j = 0; j < stopFiles.length; j++) {
					if (cgFiles[viewIdx].compareTo(stopFiles[j]) == 0) {
						state = 5;
						break;
					}
				}
				
				// Example: starting with showIdx 0 and preloadIdx 1, a switch shows textures[1]
				// and preloads into textures[0]. The next switch reverses them.
				preloadIdx = nextPreloadIdx;
				int tmp = activeIdx;
				activeIdx = inactiveIdx;
				inactiveIdx = tmp;				
				break;
			}
			case 3:						// フェードアウト
			{
				int i = 0;
				while (i <= fadeTime) {
					boolean needWait = consumeNextRequest();
					if (i <= fadeTime) {
						sprite.setAlpha(255 - i*255/fadeTime);
					}
					yieldNode();
					if (!needWait || (i < fadeTime)) {
						i++;
					}
					if (shouldStop() || !canContinue()) {
						terminated = true;
						break;
					}
				}
				sprite.setAlpha(0);
				if (terminated) {
					state = 4;
				}
				break;
			}
			case 4:
			{
				if (cmpSprite == null) {
					LogUtil.error("TaskCgView spAnim 未初期化");
					// ウェイトの始まりに戻す
					state = 1;
					continue;
				}
								
				InputEvent inputEvent = GestureManager.getInstance().getState();
				if (!inputEvent.active) {
					scroller.clearTouch();
					cmpScroller.clearTouch();
				}
				if (EngineCore.renderState.isHeld(128)) {
					LogUtil.error("下ボタンを押下中");
					scroller.onDrag(0, -20);
					cmpScroller.onDrag(0, -20);
				}
				if (EngineCore.renderState.isHeld(64)) {
					LogUtil.error("上ボタンを押下中");
					scroller.onDrag(0, 20);
					cmpScroller.onDrag(0, 20);
				}

				if((inputEvent.motion.totalDx==0.0f)&&(inputEvent.motion.totalDy==0.0f)){

					if( inputEvent.position.valid || EngineCore.renderState.isJustPressed( 33 ) ) {
						scroller.resetPosition();
						cmpScroller.resetPosition();
						cmpSprite.setAlpha(0);
						cmpSprite.setEnabled(false);
						EngineCore.soundManager.fadeOutSe(1, 200);
						terminated = true;
						break;
					} else {
					// 右ボタンを押して終了
						if (EngineCore.renderState.isJustPressed(2) || skipRequested) {
							scroller.resetPosition();
							cmpScroller.resetPosition();																	
							cmpSprite.setAlpha(0);
							cmpSprite.setEnabled(false);
							EngineCore.soundManager.fadeOutSe(1, 200);
							terminated = true;
							break;
						}
					}
				} else {
					// 縦方向のみスクロール
					scroller.onDrag(0, inputEvent.motion.totalDy);
					cmpScroller.onDrag(0, inputEvent.motion.totalDy);
				}
				
				// 点滅表示
				final int CMPDRAW_MAX = 255;
				// Alpha rises by 16 a frame to 255, then falls by 16 to 0, and repeats. It goes 0,
				// 16, ... 240, then 256 is clamped to 255 and the direction flips.
				if (complteFadeUp) {
					final int CMPDRAW_UP  = 16;
					alpha += CMPDRAW_UP;
					if (alpha > CMPDRAW_MAX) {
						alpha = CMPDRAW_MAX;
						complteFadeUp = false;
					}
				} else {
					final int CMPDRAW_DOWN = 16;
					alpha -= CMPDRAW_DOWN;
					if (alpha < 0) {
						alpha = 0;
						complteFadeUp = true;
					}
				}
				cmpSprite.setAlpha(alpha);
				yieldNode();
				break;
			}
			case 5:						// 自動スクロール
			{
				// scrollBy returns true once a step would pass -originY. The scroller is then
				// recomputed with a zero origin and control returns to state 1. A tap instead puts
				// posY back at -originY.
				boolean isBottom = scroller.scrollBy(6);
				if (isBottom) {
					state = 1;
					scroller.setOrigin(0, 0);
				}
				InputEvent inputEvent = GestureManager.getInstance().getState();
				if (inputEvent.position.valid) {
					inputEvent.reset();
					scroller.resetScroll();
					state = 1;
					yieldNode();
				}
				yieldNode();
				break;
			}
			}
		}
		
		// フェードアウト
		int i = 0;
		// Fades out whichever sprite was last activated, even after a cancel. A stop request ends
		// the fade early, but the cleanup below still runs.
		while (i <= fadeTime) {
			boolean needWait = consumeNextRequest();
			if (i <= fadeTime) {
				sprite.setAlpha(255 - i*255/fadeTime);
			}
			yieldNode();
			if (!needWait || (i < fadeTime)) {
				i++;
			}
			if (shouldStop() || !canContinue()) {
				break;
			}
		}
		
		// 後始末
		if (cmpSprite != null) {
			cmpSprite.close();
		}
		if (cmpTexture != null) {
			cmpTexture.release();
		}
		for (i = 0; i < sprites.length; i++) {
			sprites[i].close();
			sprites[i] = null;
		}
		for (i = 0; i < textures.length; i++) {
			textures[i].release();
			textures[i] = null;
		}		
		removeNode(this);
		fileIndex = 0;
	}
	
	@Override
	protected void execute() {
	
		// CG画像の読み込み、表示
		CgState state = CgState.LOAD_INIT;
		boolean terminated = false;

		while (canContinue()&&(!terminated)) {
			yieldNode();
			
			switch(state) {
				case LOAD_INIT:
				{
					state = CgState.CG_VIEWMODE;
					break;
				}
				
				case CG_VIEWMODE:
				{	
					playCgSequence();
					int maxFiles = cgFiles.length;
					if (cgFiles != null)
					{
						for (int j=0; j < maxFiles; j++) {
							cgFiles[j] = null;
						}
						cgFiles = null;
					}

					terminated = true;
					break;
				}
			}
		}
	}
	
	@Override
	public void onBack() {
		// Only raises the flag; the input and overlay states read it on their next frame.
		skipRequested = true;		
	}
}
