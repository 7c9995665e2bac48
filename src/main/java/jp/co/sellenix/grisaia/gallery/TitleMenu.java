/*
 * Shows the music selection screen as a scene task. execute loads three textures through
 * getInstance and refreshes each track's unlock state from system-save slots and the shared
 * FileList. It then builds one button per track, laid out in pages with left and right scroll
 * arrows, and runs a frame loop of mask fade-in, menu input and mask fade-out. A back press
 * arrives through onBack as inputLocked and ends the input phase like the secondary key. A
 * TitleTask parent has its page and focus index restored on entry and written back on exit, and
 * its state is set to TITLE before release.
 */
package jp.co.sellenix.grisaia.gallery;

import android.graphics.Point;

import jp.co.sellenix.advsys.save.SysSaveData;
import jp.co.sellenix.androidlib.BackAction;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.BlendMode;
import jp.co.sellenix.androidlib.graphics.IntRect;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.scene.BaseScene;
import jp.co.sellenix.androidlib.util.FocusNavigator;
import jp.co.sellenix.grisaia.billing.ResourcePool;
import jp.co.sellenix.grisaia.data.FileList;
import jp.co.sellenix.grisaia.paging.ResourceFlag;

/**
 * BGM 選択画面
 */
public class TitleMenu extends BaseScene implements BackAction
{

	/**
	 * upCode is the focus ID given to the left arrow and downCode the one given to the right
	 * arrow; phase 1 maps them to scrollPrev and scrollNext.
	 */
	static final int upCode		= FocusNavigator.GROUP_A_ID;
	final int downCode	= FocusNavigator.GROUP_B_ID;

	/** デバッグモード時にこのフラグが立っていれば全ての BGM を開放する */
	private boolean soundEnabled = false;

	/**
	 * audio must stay declared above bgmEntries, because field initializers run in source order
	 * and each entry's initializer calls audio.isFlagSet.
	 */
	private FileList audio = FileList.instance;
	
	/** BGM 一覧 */
	ResourceFlag bgmEntries[] = {
		new ResourceFlag("bgm/BGM01.ogg", this.audio.isFlagSet("bgm/BGM01.ogg")),
		new ResourceFlag("bgm/BGM02.ogg", this.audio.isFlagSet("bgm/BGM02.ogg")),
		new ResourceFlag("bgm/BGM03.ogg", this.audio.isFlagSet("bgm/BGM03.ogg")),
		new ResourceFlag("bgm/BGM04.ogg", this.audio.isFlagSet("bgm/BGM04.ogg")),
		new ResourceFlag("bgm/BGM05.ogg", this.audio.isFlagSet("bgm/BGM05.ogg")),
		new ResourceFlag("bgm/BGM06.ogg", this.audio.isFlagSet("bgm/BGM06.ogg")),
		new ResourceFlag("bgm/BGM07.ogg", this.audio.isFlagSet("bgm/BGM07.ogg")),
		new ResourceFlag("bgm/BGM08.ogg", this.audio.isFlagSet("bgm/BGM08.ogg")),
		new ResourceFlag("bgm/BGM09.ogg", this.audio.isFlagSet("bgm/BGM09.ogg")),
		new ResourceFlag("bgm/BGM10.ogg", this.audio.isFlagSet("bgm/BGM10.ogg")),
		new ResourceFlag("bgm/BGM11.ogg", this.audio.isFlagSet("bgm/BGM11.ogg")),
		new ResourceFlag("bgm/BGM12.ogg", this.audio.isFlagSet("bgm/BGM12.ogg")),
		new ResourceFlag("bgm/BGM13.ogg", this.audio.isFlagSet("bgm/BGM13.ogg")),
		new ResourceFlag("bgm/BGM14.ogg", this.audio.isFlagSet("bgm/BGM14.ogg")),
		new ResourceFlag("bgm/BGM15.ogg", this.audio.isFlagSet("bgm/BGM15.ogg")),
		new ResourceFlag("bgm/BGM16.ogg", this.audio.isFlagSet("bgm/BGM16.ogg")),
		new ResourceFlag("bgm/BGM17.ogg", this.audio.isFlagSet("bgm/BGM17.ogg")),
		new ResourceFlag("bgm/BGM18.ogg", this.audio.isFlagSet("bgm/BGM18.ogg")),
		new ResourceFlag("bgm/BGM19.ogg", this.audio.isFlagSet("bgm/BGM19.ogg")),
		new ResourceFlag("bgm/BGM20.ogg", this.audio.isFlagSet("bgm/BGM20.ogg")),
		new ResourceFlag("bgm/BGM21.ogg", this.audio.isFlagSet("bgm/BGM21.ogg")),
		new ResourceFlag("bgm/BGM22.ogg", this.audio.isFlagSet("bgm/BGM22.ogg")),
		new ResourceFlag("bgm/BGM23.ogg", this.audio.isFlagSet("bgm/BGM23.ogg")),
		new ResourceFlag("bgm/BGM24.ogg", this.audio.isFlagSet("bgm/BGM24.ogg")),
		new ResourceFlag("bgm/BGM25.ogg", this.audio.isFlagSet("bgm/BGM25.ogg")),
		new ResourceFlag("bgm/BGM26.ogg", this.audio.isFlagSet("bgm/BGM26.ogg")),
		new ResourceFlag("bgm/BGM27.ogg", this.audio.isFlagSet("bgm/BGM27.ogg")),
		new ResourceFlag("bgm/BGM28.ogg", this.audio.isFlagSet("bgm/BGM28.ogg")),
		new ResourceFlag("bgm/BGM29.ogg", this.audio.isFlagSet("bgm/BGM29.ogg")),
		new ResourceFlag("bgm/BGM30.ogg", this.audio.isFlagSet("bgm/BGM30.ogg")),
		new ResourceFlag("bgm/BGM31.ogg", this.audio.isFlagSet("bgm/BGM31.ogg")),
		
		new ResourceFlag("bgm/BGM32.ogg", true),
		new ResourceFlag("bgm/BGM33.ogg", "bgm/BGM34.ogg"),
		new ResourceFlag("bgm/BGM34.ogg", this.audio.isFlagSet("bgm/BGM34.ogg")),
		
		new ResourceFlag("bgm/BGM35.ogg", "bgm/BGM35.ogg"),
		new ResourceFlag("bgm/BGM36.ogg", "bgm/BGM36.ogg"),
		new ResourceFlag("bgm/BGM37.ogg", "bgm/BGM37.ogg"),
		new ResourceFlag("bgm/BGM38.ogg", "bgm/BGM38.ogg"),
		new ResourceFlag("bgm/BGM39.ogg", "bgm/BGM39.ogg"),
	};

	/** 現在の選択項目
	 *  -1 で何も選んでいない状態。
	 */
	public int selectedIndex = -1;

	/** 戻る操作が行われた場合に立つフラグ
	 */
	public boolean inputLocked = false;

	/** 項目の表示を更新する場合に立つフラグ
	 */
	boolean redraw = false;

	/** テクスチャとスプライト */
	ResourcePool resources = null;
	/** フォーカス制御 */
	FocusNavigator selector = null;
	/** メニュー項目 */
	TitleMenuInput menuList = null;
	/** 呼び出し元の TitleTask */
	TitleTask saveData = null;
	
	SysSaveData flagTable = SysSaveData.getInstance();

	/**
	 * コンストラクタ
	 * @param parent 親タスク
	 */
	public TitleMenu(BaseScene parent) {
		super(parent);
		// saveData stays null for any other parent, which disables page restore, the playing-track
		// selection and the state hand-back in execute.
		if(parent instanceof TitleTask){
			this.saveData = (TitleTask)parent;
		} else {
			this.saveData = null;
		}
		this.selector = new FocusNavigator();
	}

	/**
	 * 項目の矩形取得
	 * 
	 * @param id 項目番号
	 * @param isSelected 選択中かどうか
	 * @param isActive 開放されているかどうか
	 * @return 項目の矩形
	 */
	public IntRect itemRect(int id, boolean isSelected, boolean isActive)
	{
		// Example: id 5 gives IntRect(640, 160, 320, 32) when selected and IntRect(320, 160, 320,
		// 32) when not; a locked item ignores id and isSelected and always gets the fixed rect,
		// and the highest id, 38, reaches row 1216.
		if (!isActive) {
			return new IntRect(0, 1248, 320, 32);
		}
		if (isSelected) {
			return new IntRect(640, id*32 + 0, 320, 32);
		}
		return new IntRect(320, id*32 + 0, 320, 32);
	}

	/**
	 * リソースの準備
	 * @return 全てのテクスチャが読み込めた場合に true
	 */
	public boolean getInstance()
	{
		boolean result = false;

		// The pool is created once and kept, but allocate and a new TitleMenuInput run on every
		// call.
		if(null == this.resources){
			this.resources = new ResourcePool(TitleLayer.MAX.ordinal(), PartsLayer.MAX.ordinal());
		}

		this.resources.allocate();

		this.menuList = new TitleMenuInput(this);
		this.menuList.setCircular(false);
		this.menuList.setScrollable(true);
		
		if(null == this.selector){
			this.selector = new FocusNavigator();
		}

		Texture texture;

		// 背景画像
		texture = this.resources.textures[PartsLayer.BG.ordinal()];
		texture.load("syscg/EXM_BG.png");
		// Textures load in the order background, label, parts, each waiting via waitUntilLoaded; a
		// failure skips the remaining loads, and result becomes true only after all three succeed.
		if (waitUntilLoaded(texture)) {
			// ラベル画像
			texture = this.resources.textures[PartsLayer.LABEL.ordinal()];
			texture.load("syscg/MCM_PT.png");
			if (waitUntilLoaded(texture)) {
				// パーツ画像
				texture = this.resources.textures[PartsLayer.PARTS.ordinal()];
				texture.load("syscg/EXM_PT00.png");
				if (waitUntilLoaded(texture)) {
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * タスクの終了処理.
	 */
	public void release()
	{
		// Each step is null-guarded, so a second call skips what the first freed; selector is
		// nulled here and getInstance recreates it.
		if(null != this.resources) {
			this.resources.release();
			this.resources = null;
		}

		if(null != this.selector) {
			this.selector.reset();
			this.selector = null;
		}

		if(null != this.menuList) {
			this.menuList.clear();
			this.menuList = null;
		}
		this.saveData = null;

		removeNode(this);
	}

	@Override
	protected void execute() {
		// 描画の優先度
		int base			= getLayer() - 1;
		// Each layer gets a depth one step apart: with getLayer() at 100, base is 99, background
		// 97, parts 96, arrows 95, cursor 94 and mask 93.
		int bgDepth			= base - 2;
		int partsDepth		= base - 3;
		int arrowDepth		= base - 4;
		int cursorDepth		= base - 5;
		int maskDepth		= base - 6;

		// If any texture fails to load, only release runs and the screen never appears.
		if(getInstance()) {
			
			// Unlocks must be written into the shared FileList before the loadState loop, which
			// refreshes every entry from those flags; a set BGM34 flag also sets BGM33's.
			if (this.flagTable.slots[613] != 0)
				this.audio.setFlag("bgm/BGM35.ogg");
			if (this.flagTable.slots[614] != 0)
				this.audio.setFlag("bgm/BGM36.ogg");
			if (this.flagTable.slots[617] != 0)
				this.audio.setFlag("bgm/BGM38.ogg");
			if (this.flagTable.slots[615] != 0)
				this.audio.setFlag("bgm/BGM37.ogg");
			if (this.flagTable.slots[618] != 0)
				this.audio.setFlag("bgm/BGM39.ogg");
				
			if (this.audio.isFlagSet("bgm/BGM34.ogg")) {
				this.audio.setFlag("bgm/BGM33.ogg");
			}
				
			for(ResourceFlag entry : this.bgmEntries) {
				entry.loadState(audio);
			}

			if ((EngineCore.debugMode == true) && this.soundEnabled==true) {
				for(ResourceFlag entry : this.bgmEntries) {
					entry.markLoaded();
				}
			}
			
			Texture bgTex = this.resources.textures[PartsLayer.BG.ordinal()];
			Texture labelTex = this.resources.textures[PartsLayer.LABEL.ordinal()];
			Texture partsTex = this.resources.textures[PartsLayer.PARTS.ordinal()];

			// フェード用マスク
			Sprite maskSpr = this.resources.drawables[TitleLayer.MASK.ordinal()];
			// The mask starts fully opaque black over the whole logical viewport and is faded out
			// in phase 0.
			maskSpr.initSize(EngineCore.viewport.getLogicalWidth(), EngineCore.viewport.getLogicalHeight(), maskDepth);
			maskSpr.setOffset(0, 0);
			maskSpr.setAlpha(255);
			maskSpr.setRgb(0, 0, 0);
			maskSpr.setEnabled(true);

			// 背景
			Sprite bgSpr = this.resources.drawables[TitleLayer.BG.ordinal()];
			bgSpr.initTexture(bgTex, bgDepth);
			bgSpr.setOffset(0, 0);
			bgSpr.setFrameSize(bgTex.getWidth(), bgTex.getHeight());
			bgSpr.setEnabled(true);

			// カーソル
			Sprite selSpr = this.resources.drawables[TitleLayer.CURSOL.ordinal()];
			// The cursor is an additive white quad at alpha 64, hidden until a list item gains
			// focus.
			selSpr.initSize(302, 38, cursorDepth);
			selSpr.setBlendMode(BlendMode.Add);
			selSpr.setOffset(0, 0);
			selSpr.setFrameSize(320, 32);
			selSpr.setAlpha(64);
			selSpr.setRgb(0xFF, 0xFF, 0xFF);
			selSpr.setEnabled(false);

			// タイトル
			Sprite labelSpr = this.resources.drawables[TitleLayer.TITLE.ordinal()];
			labelSpr.initTexture(partsTex, partsDepth);
			labelSpr.setOffset(0, 2);
			labelSpr.setClip(130, 0, 360, 48);
			labelSpr.setAlpha(255);
			labelSpr.setEnabled(true);

			// 戻るボタン
			{
				int col = 4;
				this.menuList.clear();
				this.menuList.initDigits(col, partsTex, partsDepth, new IntRect(358, 440, 28, 40), new IntRect(0, 0, 28, 40));
			}

			// BGM ごとの項目
			int bgmCount = this.bgmEntries.length;
			SlotButton [] items = new SlotButton [bgmCount];
			for (int ii=0; ii<bgmCount; ++ii) {
				items[ii] = new SlotButton(this, ii, partsDepth, labelTex, this.bgmEntries[ii]);
			}

			// 1ページ12項目で、ページごとに800ずつずらして並べる
			int pageCount2 = bgmCount/12 + (0!=(bgmCount%12) ? 1 : 0);

			int pageFrom2 = 0;
			for (int pi2=0; pi2<pageCount2; ++pi2) {
				if (bgmCount > 12) {
					this.menuList.addPage(items, pi2*12, 12, pageFrom2*800);
				} else {
					this.menuList.addPage(items, pi2*12, bgmCount, pageFrom2*800);
				}
				++pageFrom2;
				// bgmCount no longer equals the item count after this loop; later code uses
				// items.length.
				bgmCount -= 12;
			}

			// 左右矢印
			this.menuList.initLeftArrow(
				partsTex, 
				new Point(20, 220),
				new IntRect(88, 0, 40, 40),
				new IntRect(88, 80, 40, 40),
				arrowDepth,
				upCode);

			this.menuList.initRightArrow(
				partsTex, 
				new Point(740, 220),
				new IntRect(88, 40, 40, 40),
				new IntRect(88, 120, 40, 40),
				arrowDepth,
				downCode);

			int pendingCount;
			if(null != this.saveData){
				pendingCount = saveData.pendingCount;
			} else {
				pendingCount = 0;
			}
			// The page the parent saved on the previous exit is restored, or page 0 is used
			// without a TitleTask parent.
			this.menuList.setCurrentPage(pendingCount);
			this.menuList.draw();

			this.menuList.setCurrentPageActive(true);
			this.menuList.setCurrentPageActive(true);

			addNode(this);

			// 再生中の BGM を選択状態にする
			if (null != this.saveData) {
				String tmpStr = this.saveData.currentBgm;
				int index = 0;
				// A name ending in lowercase bgm/bgm32.ogg selects entry 0; otherwise the search
				// stops at the first entry whose name equals currentBgm, and no match leaves index
				// at bgmEntries.length, so no item is drawn as selected.
				if (!tmpStr.endsWith("bgm/bgm32.ogg")) {
					for (; index<this.bgmEntries.length && !this.bgmEntries[index].getName().equals(tmpStr); ++index) {
					}
				} else {
					index = 0;
				}
				this.selectedIndex = index;
			}

			this.selector.setFocusedId(-1);
			this.selector.setDefaultIndex(null != this.saveData ? saveData.pageIndex : 0);

			int frame = 0;
			int phase = 0;

			// フェードのフレーム数
			int fadeIn = EngineCore.toFrameCount(1000);

			for (boolean finish = false; canContinue() && !finish; ) {

				switch (phase) {
				
				// フェードイン
				case 0:	

					// Mask alpha falls as 255 - frame*255/fadeIn, so if fadeIn were 60, frame 30
					// would give 128; once frame exceeds fadeIn the mask is hidden and phase 1
					// starts with frame reset to 0.
					maskSpr.setAlpha(255 - frame*255/fadeIn);
					if (frame > fadeIn) {
						++phase;
						frame = 0;
						maskSpr.setEnabled(false);
						// Clearing inputLocked here drops any back press made during the fade-in.
						this.inputLocked = false;
					}
					break;

				// メニュー入力
				case 1:
					
					int hit = this.menuList.update(this.selector);
					if (hit == upCode) {
						this.menuList.setLeftGlowVisible(true);
					} else if (hit == downCode) {
						this.menuList.setRightGlowVisible(true);
					}

					int focusId = this.selector.getFocusedIndex();
					if (focusId != -1) {
						// A back press or the secondary key ends the loop whether or not anything
						// is focused, because the same test repeats in the unfocused branch.
						if (this.selector.isSecondaryKeyDown() || this.inputLocked) {
	                        // キャンセル
							EngineCore.soundManager.playCancelSe();
							finish = true;
						} else {

							if (!this.menuList.isAnimating()) {
								this.menuList.setLeftGlowVisible(false);
								this.menuList.setRightGlowVisible(false);

								if (focusId == upCode) {
									selSpr.setEnabled(false);
									this.menuList.setLeftGlowVisible(true);
									// Scrolls one page back only while the selector reports focus,
									// then consumes that focus and resets the focused ID to -1.
									if (this.selector.isFocused()) {
										this.selector.consumeFocus();
										if (!this.menuList.isAnimating()) {
											this.menuList.scrollPrev(true);
										}
										this.selector.setFocusedId(-1);

									}
								} else if (focusId == downCode) {
									selSpr.setEnabled(false);
									this.menuList.setRightGlowVisible(true);
									if (this.selector.isFocused()) {
										this.selector.consumeFocus();
										if (!this.menuList.isAnimating()) {
											this.menuList.scrollNext(true);
										}
										this.selector.setFocusedId(-1);
									}
								} else if (focusId >= 0 && focusId < 12) {
									// カーソルを対応する項目に合わせて表示する
									int idx = focusId + this.menuList.currentPage*12;
									selSpr.setOffset(items[idx].image.getX(), items[idx].image.getY());
									selSpr.setEnabled(true);
								}
							}
						}
					} else {
						if (this.selector.isSecondaryKeyDown() || this.inputLocked) {
	                        // キャンセル
							EngineCore.soundManager.playCancelSe();
							finish = true;
						} else {
							this.menuList.setLeftGlowVisible(false);
							this.menuList.setRightGlowVisible(false);
						}
					}
					if (this.menuList.isAnimating()) {
						// スクロール中はカーソルを非表示にする
						selSpr.setEnabled(false);
					}

					// 項目の表示を更新
					if (this.selectedIndex != -1 && this.redraw) {
						if (this.selector.hasTouchDelta()) {
							this.selector.setFocusedId(-1);
							selSpr.setEnabled(false);
						}

						this.redraw = false;
						for (int ii2=0; ii2<items.length; ++ii2) {
							SlotButton pItem = items[ii2];
							IntRect uvSrc = null;
							if (this.selectedIndex == ii2) {
								uvSrc = itemRect(ii2, true, pItem.isEnabled());
							} else {
								uvSrc = itemRect(ii2, false, pItem.isEnabled());
							}
							pItem.setRect(uvSrc.left, uvSrc.top, uvSrc.right, uvSrc.bottom);
						}
					}

					break;
				}

				// frame returns to 0 at Integer.MAX_VALUE instead of overflowing to a negative
				// value.
				if (++frame >= Integer.MAX_VALUE) {
					frame = 0;
				}

				yieldNode();
				// shouldStop ends the input loop after the current frame and moves straight to the
				// fade-out.
				if (shouldStop()) {
					finish = true;
				}
			}

			// The BGM volume is set before the fade-out, and after the fade the task waits until
			// isBgmBusy turns false or canContinue fails.
			EngineCore.soundManager.setBgmVolume(1000);
			frame = 0;

			boolean finish = false;
			maskSpr.setAlpha(0);
			maskSpr.setEnabled(true);

			// フェードアウト完了までフレームを進める
			while (canContinue() && !finish) {
				// The fade-out mirrors phase 0: alpha rises as frame*255/fadeIn and is pinned at
				// 255 once frame exceeds fadeIn.
				maskSpr.setAlpha(frame*255/fadeIn);
				if (frame > fadeIn) {
					maskSpr.setAlpha(255);
					finish = true;
				}

				if (++frame>=Integer.MAX_VALUE) {
					frame = 0;
				}

				yieldNode();

				if (shouldStop()) {
					finish = true;
				}
			}

			while (canContinue() && EngineCore.soundManager.isBgmBusy()) {
				yieldNode();
			}

			// 状態を保存
			if(null != this.saveData){
				// These saved values feed setCurrentPage and setDefaultIndex the next time this
				// screen runs under the same parent.
				this.saveData.pendingCount = this.menuList.currentPage;
				this.saveData.pageIndex = this.selector.resetFocus();
			}

			// 項目を解放
			this.menuList.clear();
			// Each item is reset and dropped after menuList.clear, before release frees the
			// texture pool the items were built from.
			for(int i = 0; i < items.length; ++i){
				if(null != items[i]) {
					items[i].reset();
					items[i] = null;
				}
			}

			if(null != this.saveData){
				this.saveData.setState(TaskState.TITLE);
			}
			
			release();
		} else {
			release();
		}
	}

	@Override
	public void onBack() {
		// Only a flag is set here; phase 1 reacts on its next frame with the cancel sound and the
		// fade-out, while during the fade-in the flag is cleared.
		this.inputLocked = true;
	}
}
