/*
 * Horizontal pager: pages are SpriteGroups moved together, and scrollX tracks how far the whole
 * row has shifted, so page n rests at -pageWidth*n. update() is the per-frame entry point. It
 * reads gestures, keys, focus and hit areas, feeds drags to onDrag, and calls settle(), which
 * either steps the running FlickAnimator or, after a drag, picks the landing page and starts a
 * fling. scrollNext and scrollPrev start the same fling directly. When circular, they move the
 * first or last page to the far side so the row wraps, and draw() corrects scrollX once that fling
 * ends. Optional arrow sprites fade and pulse by page position, and optional digit sprites show
 * the current page, a dash and the total.
 */
package jp.co.sellenix.grisaia.paging;

import android.graphics.Point;

import java.util.ArrayList;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.gesture.GestureManager;
import jp.co.sellenix.androidlib.input.event.InputEvent;
import jp.co.sellenix.androidlib.graphics.IntRect;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.util.FocusNavigator;
import jp.co.sellenix.androidlib.util.LogUtil;

/**
 * ページ機能を提供するクラスです。
 */
public class PageView {
	/**
	 * SpriteGroup pages in the order addPage received them; currentPage indexes this list.
	 */
	private ArrayList pages;
	/**
	 * Package Sprite tap targets that hitTest tests in insertion order; each arrow init method
	 * adds one.
	 */
	private ArrayList hitAreas;
	/** 慣性スクロールエンジン */
	private FlickAnimator flinger;
	/**
	 * Offset of the whole page row. At rest on page n it equals -pageWidth*n, e.g. -1600 on page 2
	 * with width 800, and settle() measures drags against that value.
	 */
	public float scrollX = 0;
	public float scrollY = 0;
	/**
	 * Last drag coordinate seen by onDrag; update() zeroes it on any frame without a drag, so the
	 * next drag is measured from zero.
	 */
	public float lastX = 0f;
	public float lastY = 0f;
	/**
	 * Largest len passed to addPage, starting from 8.
	 */
	private int maxSpan = 8;
	public int currentPage = 0;
	public int pageWidth = 800;
	/**
	 * Set by onDrag and cleared only when a fling finishes in settle(). While it is set,
	 * scrollNext and scrollPrev do nothing and settle() treats the row as dragged.
	 */
	public boolean moved = false;
	public boolean scrollable = false;

	/**
	 * デジットのテクスチャのクリップ位置。
	 */
	private IntRect digitRect = null;
	/** デジットのスプライト管理用 */
	private jp.co.sellenix.androidlib.graphics.Sprite[] digitSprites = null;
	/** デジットの桁数 */
	private int digitCount = 0;
	/** デジットの y の間隔 */
	private int digitSpacingY = 0;
	/** デジットの x の間隔 */
	private int digitSpacingX = 0;

	/** 左矢印表示 */
	jp.co.sellenix.androidlib.graphics.Sprite leftArrow = null;
	/** 左矢印表示(ボタンが触られたときの表示) */
	jp.co.sellenix.androidlib.graphics.Sprite leftArrowGlow = null;
	/** 右矢印表示 */
	jp.co.sellenix.androidlib.graphics.Sprite rightArrow = null;
	/** 右矢印表示（ボタンが触られたときの表示） */
	jp.co.sellenix.androidlib.graphics.Sprite rightArrowGlow = null;

	/** bool definition for last page fade in */
	boolean rightFadeIn = false;
	/** fade in/out progression */
	float rightFadeProgress = 0;
	/**
	 * Frames elapsed in the current right arrow fade; update() ends the fade once this passes
	 * EngineCore.toFrameCount(200).
	 */
	int rightFadeFrame = 0;

	/** bool definition for first page fade in */
	boolean leftFadeIn = false;
	/** fade in/out progression */
	float leftFadeProgress = 0;
	/**
	 * Left-arrow counterpart of rightFadeFrame.
	 */
	int leftFadeFrame = 0;

	/** ページの切り替えアニメーションの時間 */
	private int animDuration = 250;

	/**
	 * Gates the cursor sound in the page callbacks; setCurrentPage turns it off around its own
	 * callback call.
	 */
	private boolean soundEnabled = true;

	// shared by both arrows
	private boolean fadeUp = true;
	/**
	 * Pulse alpha shared by both arrows and kept between 64 and 255. Each enabled arrow steps it
	 * by 16 per update, so with both enabled it moves 32 per update.
	 */
	private int fadeAlpha = 0;
	private boolean pulseEnabled = false;

	/**
	 * When set, turning past either end wraps around, arrow fades are skipped, and the arrows stay
	 * shown at the ends.
	 */
	private boolean circular = false;
	/** 回り込み準備フラグ */
	private boolean wrapToLastPending = false;
	/**
	 * This flag and wrapToLastPending are set when a wrap starts and cleared in draw(), which
	 * settle() calls when the fling ends; only then is scrollX rewritten to the wrapped page's
	 * rest value.
	 */
	private boolean wrapToFirstPending = false;

	/** コンストラクタ */
	public PageView() {
		pages = new ArrayList();
		hitAreas = new ArrayList();
		flinger = new FlickAnimator();
		// default property
		currentPage = 0;
		scrollX = 0;
		scrollY = 0;
		scrollable = true;
		soundEnabled = true;
	}

	/**
	 * フリックorドラッグ処理
	 */
	private void onDrag(float x, float y) {
		// Moves every page by the change since the last drag frame and adds that change to
		// scrollX; update() passes the gesture's total X motion as x and 0 as y. The drag is
		// ignored while a fling runs, so it cannot fight the animation.
		float dx, dy;

		LogUtil.debug("run");
		if (flinger.isRunning()) {
			LogUtil.debug("escape:1");
			return;
		}

		// 1 ピクセル未満の入力は無視
		if (Math.abs(x) < 1f && Math.abs(y) < 1f) {
			LogUtil.debug("escape:2");
			return;
		}

		// With lastX 30 and x 55, dx is 25, so all pages shift 25 to the right.
		dx = x - lastX;
		dy = y - lastY;

		// TODO マジックナンバー
		if (dx > 100 || dx < -100) {
			// A step over 100 in either direction counts as a jump: x 150 after lastX 0 gives dx
			// 150, so nothing moves.
			LogUtil.debug("escape:3");
			// Only this jump is dropped; later frames are measured from here.
			lastX = x;
			lastY = y;
			return;
		}
		LogUtil.debug("all[" + scrollX + "] -> input[" + dx + "]");

		// 全部動かす
		int num = pages.size();
		for (int i = 0; i < num; i++) {
			SpriteGroup page = (SpriteGroup) pages.get(i);
			page.translate(dx, dy);
		}
		// This flag makes settle() pick a landing page once the drag stops.
		moved = true;
		scrollX += dx;
		scrollY += dy;
		lastX = x;
		lastY = y;
	}

	/**
	 * 桁を数字に変換
	 */
	private int digitAt(int number, int index) {
		// Returns the decimal digit at position index counted from the right, or -1 for a negative
		// number or an index outside the digits: digitAt(123, 0) is 3, digitAt(123, 2) is 1 and
		// digitAt(123, 3) is -1.
		if (number < 0) {
			return -1;
		}
		int digit = -1;
		String num_chars = String.valueOf(number);
		int digits = num_chars.length();
		if (digits > index && index >= 0) {
			digit = num_chars.charAt(digits - 1 - index) - '0';
		}
		return digit;
	}

	/**
	 * 表示しているデジットのイラスト更新
	 */
	private void updatePageNumber(int pageNum) {
		// Re-clips the current-page sprites at the front of digitSprites and does nothing until
		// layoutDigits has run. Glyph n is the source clip shifted by n times the digit spacing.
		if (digitRect != null && digitSprites != null) {
			int digits = String.valueOf(pageNum).length();
			int nmb;

			IntRect src = digitRect;

			// Same width as the total: sprite i takes the digit at position digitCount-1-i, so for
			// 12 sprite 0 shows 1 and sprite 1 shows 2.
			if (this.digitCount == digits) {
				for (int i = 0; i < digitCount; i++) {
					nmb = digitAt(pageNum, digitCount - 1 - i);
					digitSprites[i].setClip(src.left + digitSpacingX * nmb, src.top + digitSpacingY * nmb, src.right,
							src.bottom);
					digitSprites[i].setEnabled(true);
				}
			} else {
				// Otherwise the first sprite is hidden and the whole number is used as the glyph
				// index of the second, e.g. page 7 of 12 shows glyph 7 there.
				digitSprites[0].setEnabled(false);
				digitSprites[1].setClip(src.left + digitSpacingX * pageNum, src.top + digitSpacingY * pageNum,
						src.right, src.bottom);
				digitSprites[1].setEnabled(true);
			}
		}
	}

	/**
	 * 反対側のページへ飛ぶ
	 */
	private void wrapToLast() {
		// Used when scrollPrev steps back from page 0. The last page moves left by the full row
		// width (2400 with 3 pages of 800) while the fling brings it in, and scrollX keeps the
		// fling's values until draw() sees the flag.
		wrapToLastPending = true;
		int i = pages.size() - 1;
		SpriteGroup page = (SpriteGroup) pages.get(i);
		page.translate(-pageWidth * pages.size(), 0);
	}

	private void applyWrapToLast() {
		// Rest value of scrollX for the last page, e.g. -1600 with 3 pages of width 800.
		scrollX = -(pageWidth * (pages.size() - 1));
	}

	private void wrapToFirst() {
		// Mirror of wrapToLast for scrollNext past the last page: page 0 moves right by the row
		// width, and draw() later resets scrollX to 0.
		wrapToFirstPending = true;
		SpriteGroup page = (SpriteGroup) pages.get(0);
		page.translate(pageWidth * pages.size(), 0);
	}

	private void resetScrollX() {
		scrollX = 0.0f;
	}

	/**
	 * 有効領域内のヒットテスト。
	 * 継承した子クラスへの引数に座標を渡す。
	 */
	public int hitTest(int x, int y) {
		// Only the first area in list order that contains the point gets onTap, so overlapping
		// areas later in the list never fire. Returns that area's id, or -1 on a miss.
		int size = hitAreas.size();
		int id = -1;
		for (int i = 0; i < size; i++) {
			Sprite s = (Sprite) hitAreas.get(i);
			if (s.hitTest(x, y)) {
				id = s.getId();
				s.onTap(x, y);
				break;
			}
		}
		return id;
	}

	/**
	 * メインループ
	 */
	public int update(FocusNavigator focus) {
		// Returns -1 when a page turn, drag, animation or key press took this frame. It returns
		// the focused index when the current page activates it. Otherwise it returns the touch
		// hit-test id or the focus index.
		if (focus == null) {
			return -1;
		}
		// Focus, the current page and hit areas are updated before input is read, including on
		// frames that return early below.
		focus.update();

		if (pages.size() != 0) {
			((SpriteGroup) pages.get(currentPage)).update();
		}

		int size = hitAreas.size();
		for (int i = 0; i < size; i++) {
			Sprite s = (Sprite) hitAreas.get(i);
			s.onUpdate();
		}

		int result = -1;
		int hitDrag = 0;
		InputEvent event = GestureManager.getInstance().getState();
		// Gesture touch states turn pages: held goes back one page and up goes forward one. Focus
		// is cleared first, and the touch is reset afterwards.
		if (event.touch.held) {
			focus.setFocusedId(-1);
			focus.setDefaultIndex(0);
			scrollPrev(true);
			event.touch.reset();
			return -1;
		} else if (event.touch.up) {
			focus.setFocusedId(-1);
			focus.setDefaultIndex(0);
			scrollNext(true);
			event.touch.reset();
			return -1;
		}

		// Motion whose distanceMmX exceeds 1 in size becomes a drag worth totalDx. With a single
		// page the value is zeroed so nothing scrolls, though the motion is still cleared.
		if (Math.abs(event.motion.distanceMmX) > 1f && scrollable) {
			hitDrag = (int) event.motion.totalDx;
			event.motion.clear();
			if (pages.size() == 1) {
				hitDrag = 0;
			}
		}

		if (hitDrag != 0) {
			LogUtil.info("scrollMoveX :" + hitDrag);
			onDrag(hitDrag, 0);
			focus.setFocusedId(-1);
			return -1;
		}

		// Reached only on frames without a drag, so the next drag is measured from 0 again.
		lastX = 0f;
		lastY = 0f;

		// ページ切り替え処理
		settle();

		// 前後ページ側のアニメーションの途中で押されないようにする
		if (flinger.isRunning()) {
			// Keys are ignored while a fling runs and are read only after settle() has advanced
			// it, so a press cannot start a second turn on top of a running one.
			return -1;
		} else if (EngineCore.renderState.isPressed(1024)) {
			focus.consumeFocus();
			scrollPrev(false);
			return -1;
		} else if (EngineCore.renderState.isPressed(2048)) {
			focus.consumeFocus();
			scrollNext(false);
			return -1;
		}

		// A focused index is first offered to the current page; if the page activates it, that
		// index is the result.
		int focus_id = focus.getFocusedIndex();
		if (focus_id != -1) {
			if (focus.isFocused() && pages.size() != 0) {
				if (((SpriteGroup) pages.get(currentPage)).activate(focus_id)) {
					result = focus_id;
					return result;
				}
			}
		}
		// A touch goes through hitTest, which may turn the page through an arrow area; a miss
		// clears the focus.
		if (focus.hasTouchDelta()) {
			int id = hitTest((int) focus.getTouchX(), (int) focus.getTouchY());
			if (id == -1) {
				focus.setFocusedId(-1);
			}
			focus_id = id;
		}

		// 右矢印フェード処理
		int leftFadeFrames = EngineCore.toFrameCount(200);
		if (rightArrow != null) {
			if (rightFadeIn && !circular) {
				if (isLastPage()) {
					rightFadeProgress = rightFadeFrame * 1.0f / leftFadeFrames;
					rightArrow.setAlpha(255 - (int) (rightFadeProgress * 255));
					rightArrowGlow.setAlpha(255 - (int) (rightFadeProgress * 255));
				} else {
					rightFadeProgress = rightFadeFrame * 1.0f / leftFadeFrames;
					rightArrow.setAlpha((int) (rightFadeProgress * 255));
				}
				rightFadeFrame++;
				// The check follows the increment, so a fade lasts one update more than the frame
				// count.
				if (rightFadeFrame > leftFadeFrames) {
					rightFadeIn = false;
				}
			}
			// The pulse runs after the fade and overrides its alpha. From 0 it takes 16 steps of
			// 16 to clamp at 255, then it falls to 64 and climbs again.
			if (this.pulseEnabled && rightArrow.isEnabled()) {
				if (fadeUp) {
					fadeAlpha += 16;
					if (fadeAlpha >= 255) {
						fadeAlpha = 255;
						fadeUp = false;
					}
				} else {
					fadeAlpha -= 16;
					if (fadeAlpha <= 64) {
						fadeAlpha = 64;
						fadeUp = true;
					}
				}
				rightArrow.setAlpha(fadeAlpha);
				rightArrowGlow.setAlpha(fadeAlpha);
			}
		}
		// 左矢印フェード処理
		if (leftArrow != null) {
			// Same fade for the left arrow, keyed to the first page; it uses the same frame count
			// and pulse alpha.
			if (leftFadeIn && !circular) {
				if (isFirstPage()) {
					leftFadeProgress = leftFadeFrame * 1.0f / leftFadeFrames;
					leftArrow.setAlpha(255 - (int) (leftFadeProgress * 255));
					leftArrowGlow.setAlpha(255 - (int) (leftFadeProgress * 255));
				} else {
					leftFadeProgress = leftFadeFrame * 1.0f / leftFadeFrames;
					leftArrow.setAlpha((int) (leftFadeProgress * 255));
				}
				leftFadeFrame++;
				if (leftFadeFrame > leftFadeFrames) {
					leftFadeIn = false;
				}
			}
			if (this.pulseEnabled && leftArrow.isEnabled()) {
				if (fadeUp) {
					fadeAlpha += 16;
					if (fadeAlpha >= 255) {
						fadeAlpha = 255;
						fadeUp = false;
					}
				} else {
					fadeAlpha -= 16;
					if (fadeAlpha <= 64) {
						fadeAlpha = 64;
						fadeUp = true;
					}
				}
				leftArrow.setAlpha(fadeAlpha);
				leftArrowGlow.setAlpha(fadeAlpha);
			}
		}
		// The current page is made visible on every frame that reaches this point.
		setCurrentPageActive(true);
		return focus_id;
	}

	/**
	 * 現在のページを表示
	 */
	protected void draw() {
		// Called by settle() when a fling ends. It runs the onIdle hook, sets arrow visibility,
		// limits which pages are visible, then applies any pending wrap.
		onIdle();

		if (rightArrow != null) {
			// Skipped while a fade runs unless pulse is on. Otherwise the arrow at a non-circular
			// end is hidden, and any other arrow is shown at full alpha with its glow off.
			if (!rightFadeIn || pulseEnabled) {
				if (isLastPage() && !circular) {
					rightArrow.setAlpha(255);
					rightArrow.setEnabled(false);
					rightArrowGlow.setEnabled(false);
				} else {
					rightArrow.setAlpha(255);
					rightArrow.setEnabled(true);
					rightArrowGlow.setAlpha(255);
					rightArrowGlow.setEnabled(false);
				}
			}
		}
		if (leftArrow != null) {
			if (!leftFadeIn || pulseEnabled) {
				if (isFirstPage() && !circular) {
					leftArrow.setAlpha(255);
					leftArrow.setEnabled(false);
					leftArrowGlow.setEnabled(false);
				} else {
					leftArrow.setAlpha(255);
					leftArrow.setEnabled(true);
					leftArrowGlow.setAlpha(255);
					leftArrowGlow.setEnabled(false);
				}
			}
		}

		// Visibility comes from currentPage, which settle() or scrollNext/scrollPrev has already
		// moved to the landing page.
		updateVisiblePages();

		// 回り込み用の準備
		if (wrapToLastPending) {
			// A wrap ends with scrollX at the fling's end value, e.g. +800 after wrapping back
			// from page 0; this rewrites it to the last page's rest value so later flings start
			// from that page.
			applyWrapToLast();
			wrapToLastPending = false;
		}
		if (wrapToFirstPending) {
			resetScrollX();
			wrapToFirstPending = false;
		}
	}

	/**
	 * ページが切り替わった際のイベントです。
	 */
	public void onPageForward(int prevPage) {

		// Fades start only when both arrows exist and paging is not circular. Landing on the last
		// page starts the right arrow fading out; with only 2 pages the move came from page 0, so
		// the left arrow also fades in from alpha 0.
		if (rightArrow != null && leftArrow != null && !circular) {
			if (isLastPage()) {
				rightArrowGlow.setEnabled(false);
				rightFadeProgress = 0;
				rightFadeFrame = 0;
				rightFadeIn = true;
				LogUtil.info("onNextPage_lastPageAnimation : " + rightFadeIn);
				if (getPageCount() == 2) {
					leftArrow.setAlpha(0);
					leftArrow.setEnabled(true);
					leftArrowGlow.setAlpha(255);
					leftArrowGlow.setEnabled(false);
					leftFadeProgress = 0;
					leftFadeFrame = 0;
					leftFadeIn = true;
				}
			} else if (prevPage == 0) {
				leftArrow.setAlpha(0);
				leftArrow.setEnabled(true);
				leftArrowGlow.setAlpha(255);
				leftArrowGlow.setEnabled(false);
				leftFadeProgress = 0;
				leftFadeFrame = 0;
				leftFadeIn = true;
				LogUtil.info("onNextPage_firstPageAnimation : " + leftFadeIn);
			}
		}

		// The cursor sound plays whenever soundEnabled is set, circular or not.
		if (soundEnabled) {
			EngineCore.soundManager.playCursorSe();
		}
	}

	/**
	 * ページが切り替わった際のイベントです。
	 */
	public void onPageBackward(int nextPage) {

		// nextPage is the page just left. Leaving the last page fades the right arrow in from 0;
		// with 2 pages the left arrow, now on page 0, fades out from 255.
		if (rightArrow != null && leftArrow != null && !circular) {
			if (nextPage == getPageCount() - 1) {
				rightArrow.setAlpha(0);
				rightArrow.setEnabled(true);
				rightArrowGlow.setAlpha(255);
				rightArrowGlow.setEnabled(false);
				rightFadeProgress = 0;
				rightFadeFrame = 0;
				rightFadeIn = true;
				if (getPageCount() == 2) {
					leftArrow.setAlpha(255);
					leftArrow.setEnabled(true);
					leftArrowGlow.setAlpha(255);
					leftArrowGlow.setEnabled(false);
					leftFadeProgress = 0;
					leftFadeFrame = 0;
					leftFadeIn = true;
				}
			} else if (isFirstPage() && nextPage != 0) {
				leftArrow.setAlpha(255);
				leftArrow.setEnabled(true);
				leftArrowGlow.setAlpha(255);
				leftArrowGlow.setEnabled(false);
				leftFadeProgress = 0;
				leftFadeFrame = 0;
				leftFadeIn = true;
			}
		}

		if (soundEnabled) {
			EngineCore.soundManager.playCursorSe();
		}
	}

	/**
	 * ページ切り替えアニメーションが終了した際のイベントが欲しい場合に継承してください。
	 */
	public void onIdle() {
	}

	/**
	 * 矢印の色を設定
	 */
	public void setRightArrowColor(int red, int green, int blue) {
		if (rightArrow != null) {
			rightArrow.setRgb(red, green, blue);
		}
		if (rightArrowGlow != null) {
			rightArrowGlow.setRgb(red, green, blue);
		}
	}

	/**
	 * 矢印の色を設定
	 */
	public void setLeftArrowColor(int red, int green, int blue) {
		if (leftArrow != null) {
			leftArrow.setRgb(red, green, blue);
		}
		if (leftArrowGlow != null) {
			leftArrowGlow.setRgb(red, green, blue);
		}
	}

	/**
	 * デジットの場所などの設定
	 */
	public void layoutDigits(int page_count, Texture texture, int texNo, IntRect offset, IntRect digitSrc, int ox_step,
			int oy_step, int digit_spacing_x, int digit_spacing_y) {
		// Builds digits*2+1 sprites reading current, dash, total. For example, 12 pages gives 5
		// sprites: two for the current page, a dash in the middle as glyph 10, and two for the
		// total. Sprite i is placed at the offset plus i times the step.
		int digits = String.valueOf(page_count).length();
		int nmb;

		// Sprites from an earlier layout are closed before the array is replaced.
		if (digitSprites != null) {
			for (int i = 0; i < digitSprites.length; i++) {
				digitSprites[i].close();
			}
		}
		// one side + dash + other side
		int sprite_count = digits * 2 + 1;

		digitSprites = new jp.co.sellenix.androidlib.graphics.Sprite[sprite_count];
		for (int i = 0; i < sprite_count; i++) {

			// The middle index is sprite_count / 2. Slots before it start at glyph 1, and slots
			// after it take the total's digits left to right: for 12, i=3 reads digitAt(12, 1)=1
			// and i=4 reads digitAt(12, 0)=2.
			if (sprite_count / 2 == i) {
				// center dash
				nmb = 10;
			} else if (sprite_count / 2 > i) {
				// up to center
				nmb = 1;
			} else if (sprite_count / 2 < i) {
				// page count digits after the dash
				nmb = digitAt(page_count, digits - 1 - i + (digits + 1));
			} else {
				nmb = 0;
			}
			digitSprites[i] = new jp.co.sellenix.androidlib.graphics.Sprite();
			digitSprites[i].initTexture(texture, texNo);
			digitSprites[i].setOffset(offset.left + ox_step * i, offset.top + oy_step * i);
			digitSprites[i].setClip(digitSrc.left + digit_spacing_x * nmb, digitSrc.top + digit_spacing_y * nmb,
					digitSrc.right, digitSrc.bottom);
			digitSprites[i].setAlpha(255);
			digitSprites[i].setEnabled(true);
		}

		// Kept so that updatePageNumber can re-clip the current-page sprites later.
		digitSpacingX = digit_spacing_x;
		digitSpacingY = digit_spacing_y;
		digitRect = digitSrc;

		// Disable pad numbers
		if (digits == 2) {
			// With a two-digit total the leading current-page slot starts hidden, so the counter
			// reads 1 - 12 until a two-digit page is reached.
			digitSprites[0].setEnabled(false);
		}
		// The width that updatePageNumber compares the page number against.
		this.digitCount = digits;
	}

	/**
	 * ページ数などの設定
	 */
	public void initDigits(int page_count, Texture texture, int texNo, IntRect offset, IntRect digitSrc) {
		// Preset layout: sprites are placed offset.right apart horizontally, and glyphs are
		// stacked vertically in the texture digitSrc.bottom apart, so glyph 3 starts at
		// digitSrc.top + 3 * digitSrc.bottom.
		layoutDigits(page_count, texture, texNo, offset, digitSrc, offset.right, 0, 0, digitSrc.bottom);
	}

	/**
	 * 左矢印の初期化
	 */
	public void initLeftArrow(Texture texture, Point offset, IntRect clipA, IntRect clipB, int texA, int hitcode) {
		// Created only once, so call clear() before initializing again. The arrow starts enabled
		// only when circular is already set, and the glow uses texture number texA - 1.
		if (leftArrow == null) {
			leftArrow = new jp.co.sellenix.androidlib.graphics.Sprite();
			leftArrow.initTexture(texture, texA);
			leftArrow.setOffset(offset.x, offset.y);
			leftArrow.setClip(clipA);
			leftArrow.setEnabled(circular);

			// The tap area extends the clip by 20 on each side horizontally and 30 vertically:
			// offset (100, 200) with clip right 50 and bottom 40 gives a 90 by 100 area at (80,
			// 170).
			ArrowTouchArea area = new ArrowTouchArea(this, offset.x - 20, offset.y - 30, clipA.right + 40,
					clipA.bottom + 60, hitcode, ArrowSide.LEFT);
			addHitArea(area);
		}
		if (leftArrowGlow == null) {
			leftArrowGlow = new jp.co.sellenix.androidlib.graphics.Sprite();
			leftArrowGlow.initTexture(texture, texA - 1);
			leftArrowGlow.setOffset(offset.x, offset.y);
			leftArrowGlow.setClip(clipB);
			leftArrowGlow.setEnabled(false);
		}
	}

	/**
	 * 右矢印の初期化
	 */
	public void initRightArrow(Texture texture, Point offset, IntRect clipA, IntRect clipB, int texA, int hitcode) {
		if (rightArrow == null) {
			rightArrow = new jp.co.sellenix.androidlib.graphics.Sprite();
			rightArrow.initTexture(texture, texA);
			rightArrow.setOffset(offset.x, offset.y);
			rightArrow.setClip(clipA);
			rightArrow.setEnabled(circular);

			// The right tap area uses a margin of 20 on every side, so its height grows by 40
			// rather than 60.
			ArrowTouchArea area = new ArrowTouchArea(this, offset.x - 20, offset.y - 20, clipA.right + 40,
					clipA.bottom + 40, hitcode, ArrowSide.RIGHT);
			addHitArea(area);
		}
		if (rightArrowGlow == null) {
			rightArrowGlow = new jp.co.sellenix.androidlib.graphics.Sprite();
			rightArrowGlow.initTexture(texture, texA - 1);
			rightArrowGlow.setOffset(offset.x, offset.y);
			rightArrowGlow.setClip(clipB);
			rightArrowGlow.setEnabled(false);
		}
	}

	/**
	 * タッチ領域の追加
	 */
	public void addHitArea(Sprite area) {
		if (area != null) {
			hitAreas.add(area);
		}
	}

	/**
	 * 右グローのON/OFF
	 */
	public void setRightGlowVisible(boolean b) {
		// Guarded by rightArrow rather than by the glow; initRightArrow creates both together.
		if (rightArrow != null) {

			if (b) {
				rightArrowGlow.setAlpha(255);
				rightArrowGlow.setEnabled(true);
			} else {
				rightArrowGlow.setAlpha(0);
				rightArrowGlow.setEnabled(false);
			}
		}
	}

	/**
	 * 左グローのON/OFF
	 */
	public void setLeftGlowVisible(boolean b) {
		if (leftArrow != null) {
			if (b) {
				leftArrowGlow.setAlpha(255);
				leftArrowGlow.setEnabled(true);
			} else {
				leftArrowGlow.setAlpha(0);
				leftArrowGlow.setEnabled(false);
			}
		}
	}

	/**
	 * ページの追加
	 */
	public void addPage(Sprite[] page, int offset, int len, int y) {
		pages.add(new SpriteGroup(page, offset, len, y));
		if (maxSpan < len) {
			maxSpan = len;
		}
	}

	/**
	 * どのページが見えているかチェック
	 */
	public void updateVisiblePages() {
		int i, num;
		// Only the current page and its neighbors stay visible, e.g. pages 2, 3 and 4 on page 3;
		// at either end just two pages are visible.
		int current = currentPage;

		num = pages.size();
		for (i = 0; i < num; i++) {
			SpriteGroup page = (SpriteGroup) pages.get(i);

			if (i >= current - 1 && i <= current + 1) {
				page.setVisible(true);
			} else {
				page.setVisible(false);
			}
		}
	}

	/**
	 * 現在のページ設定
	 */
	public void setCurrentPage(int index) {
		// Jumps without animation, and indexes at or past the page count are ignored. Every page
		// moves by the page difference times pageWidth, e.g. from 0 to 2 with width 800 they all
		// move 1600 left.
		if (index >= pages.size()) {
			return;
		}
		int movement = -(index - currentPage) * pageWidth;

		for (int i = 0, num = pages.size(); i < num; i++) {
			SpriteGroup page = (SpriteGroup) pages.get(i);
			page.translate(movement, 0);
		}
		int prevPage = currentPage;
		currentPage = index;
		// The callbacks run with sound muted, and both receive the page being left; soundEnabled
		// is set back to true afterwards.
		if (index > prevPage) {
			soundEnabled = false;
			onPageForward(prevPage);
			soundEnabled = true;
		} else if (index < prevPage) {
			soundEnabled = false;
			onPageBackward(prevPage);
			soundEnabled = true;
		}
		scrollX = -(pageWidth * index);
		updatePageNumber(currentPage + 1);

		// Arrows are set directly here; draw() may change them again after a later fling.
		if (rightArrow != null && leftArrow != null) {
			if (isFirstPage()) {
				rightArrow.setEnabled(true);
				leftArrow.setEnabled(circular);
			} else if (isLastPage()) {
				leftArrow.setEnabled(true);
				rightArrow.setEnabled(circular);
			} else {
				rightArrow.setEnabled(true);
				leftArrow.setEnabled(true);
			}
		}
		return;
	}

	/**
	 * 現在のページの表示
	 */
	public void setCurrentPageActive(boolean active) {
		if (pages.size() != 0) {
			((SpriteGroup) pages.get(currentPage)).setVisible(active);
		}
	}

	/**
	 * ページのクリア
	 */
	public void clear() {
		// Closes and drops pages, hit areas, digit sprites and arrow sprites, then returns to page
		// 0 so the init methods can run again. The flinger, moved, the fade state and circular
		// keep their values.
		int i, num;
		num = pages.size();
		for (i = 0; i < num; i++) {
			SpriteGroup page = (SpriteGroup) pages.get(i);
			page.clear();
		}
		pages.clear();

		num = hitAreas.size();
		for (i = 0; i < num; i++) {
			Sprite s = (Sprite) hitAreas.get(i);
			s.reset();
		}
		hitAreas.clear();

		currentPage = 0;
		scrollX = 0;
		scrollY = 0;

		// delete digit sprite
		if (digitSprites != null) {
			for (i = 0; i < digitSprites.length; i++) {
				digitSprites[i].close();
				digitSprites[i] = null;
			}
			digitSprites = null;
		}

		// delete arrow sprite
		if (leftArrow != null) {
			leftArrow.close();
			leftArrow = null;
		}
		if (leftArrowGlow != null) {
			leftArrowGlow.close();
			leftArrowGlow = null;
		}
		if (rightArrow != null) {
			rightArrow.close();
			rightArrow = null;
		}
		if (rightArrowGlow != null) {
			rightArrowGlow.close();
			rightArrowGlow = null;
		}
	}

	/**
	 * 次のページの表示
	 */
	public void setNextPageActive(boolean active) {
		// Does nothing on the last page or when there are no pages.
		if (isLastPage() || pages.size() == 0) {
			return;
		}

		SpriteGroup next_page = (SpriteGroup) pages.get(currentPage + 1);
		if (next_page != null) {
			next_page.setVisible(active);
		}
	}

	/**
	 * ページ切り替えアニメーションの進行処理です。
	 */
	public void settle() {

		// Runs on every update frame without a drag. While a fling runs, it moves all pages one
		// velocity step; on the final step the pages go to the current page's rest offset, scrollX
		// takes the fling end, moved is cleared and draw() runs. After a drag it picks the landing
		// page and starts a fling.
		int endPos = 0, startPos = 0;
		int numPages = 0;

		// endPos is the positive distance of the current page from page 0, and startPos is that
		// page's rest offset.
		endPos = (int) (pageWidth * currentPage);
		startPos = (int) (-pageWidth * currentPage);

		if (flinger.isRunning()) {
			int pos = flinger.step();
			float velo = flinger.getVelocity();
			// 全部動かす
			numPages = pages.size();
			for (int i = 0; i < numPages; i++) {
				SpriteGroup page = (SpriteGroup) pages.get(i);
				// Pages move by velocity rather than by the clamped position, so the final
				// setOffset realigns them.
				page.translate(velo, 0f);
			}

			scrollX = scrollX + velo;

			if (flinger.isFinished()) {
				for (int i = 0; i < numPages; i++) {
					SpriteGroup page = (SpriteGroup) pages.get(i);
					page.setOffset(startPos, 0);
				}
				scrollX = pos;
				moved = false;
				draw();
			}
		} else if (moved) {
			// When scrollX is below 0, how far the row sits from the current page's rest value is
			// compared with a quarter page.
			if (scrollX < 0) {

				flinger.stop();
				// Dragged left by more than a quarter page. With width 800 on page 1, scrollX
				// -1050 gives 1050 - 800 = 250 > 200, so it flings to page 2 at -1600; on the last
				// page it flings back to that page's rest value.
				if (Math.abs((int) scrollX) - endPos > pageWidth / 4) {
					// next page
					if (currentPage + 1 >= pages.size()) {
						flinger.start((int) scrollX, -endPos, EngineCore.toFrameCount(animDuration));
					} else {
						flinger.start((int) scrollX, -pageWidth * (currentPage + 1), EngineCore
								.toFrameCount(animDuration));
						currentPage++;
						updatePageNumber(currentPage + 1);
					}
				} else {
					// Dragged right by more than a quarter page: on page 1, scrollX -550 gives 250
					// > 200, so it flings to page 0. Smaller drags fling back to the current page.
					if ((int) scrollX + endPos > pageWidth / 4) {
						if (currentPage == 0) {
							flinger.start((int) scrollX, endPos, EngineCore.toFrameCount(animDuration));
						} else {
							flinger.start((int) scrollX, -pageWidth * (currentPage - 1), EngineCore
									.toFrameCount(animDuration));
							currentPage--;
							updatePageNumber(currentPage + 1);
						}
					} else {
						flinger.start((int) scrollX, -endPos, EngineCore.toFrameCount(animDuration));
					}
				}
				// Drag-driven page changes update the digits but call neither onPageForward nor
				// onPageBackward.
				flinger.begin();

			} else if (scrollX > 0) {
				// scrollX above 0 means the row was dragged right of page 0's rest value; on page
				// 1 or 0 it flings to 0 and lands on page 0.
				if (currentPage == 1) {
					// scroll back
					flinger.start((int) scrollX, -pageWidth * (currentPage - 1), EngineCore
							.toFrameCount(animDuration));
					currentPage--;
					if (currentPage < 0) {
						currentPage = 0;
					}
					updatePageNumber(currentPage + 1);
				} else if (currentPage == 0) {
					// scroll back to the first
					flinger.start((int) scrollX, endPos, EngineCore.toFrameCount(animDuration));
				}
				flinger.begin();
			}
		}
	}

	/**
	 * ページアニメーション 1 つ分後へ動かす。
	 */
	public void scrollNext(boolean onKeyDown) {
		// Moves forward one page with a fling. It is blocked during a drag or a fling and when
		// there is at most one page. On the last page it stops unless circular; then wrapToFirst
		// moves page 0 past the end and currentPage becomes 0.
		if (!circular && this.isLastPage()) {
			return;
		}
		if (!moved && !flinger.isRunning() && getPageCount() > 1) {
			flinger.stop();
			flinger.start((int) scrollX, -pageWidth * (currentPage + 1), EngineCore.toFrameCount(animDuration));
			currentPage++;
			if (currentPage >= pages.size()) {
				wrapToFirst();
				currentPage = 0;
			}
			flinger.begin();
			setCurrentPageActive(true);
			// Passes the page just left; after a wrap currentPage is 0, so this passes -1.
			onPageForward(currentPage - 1);
			updatePageNumber(currentPage + 1);
		}
	}

	/**
	 * ページアニメーション 1 つ分前へ動かす。
	 */
	public void scrollPrev(boolean onKeyDown) {
		// Mirror of scrollNext: from page 0 in circular mode, wrapToLast moves the last page ahead
		// of page 0 and currentPage becomes the last index.
		if (!circular && this.isFirstPage()) {
			return;
		}
		if (!moved && !flinger.isRunning() && getPageCount() > 1) {
			flinger.stop();
			flinger.start((int) scrollX, -pageWidth * (currentPage - 1), EngineCore.toFrameCount(animDuration));
			currentPage--;
			if (currentPage < 0) {
				wrapToLast();
				currentPage = pages.size() - 1;
			}
			flinger.begin();
			setCurrentPageActive(true);
			// After a wrap this passes the page count rather than 0.
			onPageBackward(currentPage + 1);
			updatePageNumber(currentPage + 1);
		}
	}

	/**
	 * 今のページが動いているかどうか。
	 */
	public final boolean isAnimating() {
		// True during a drag and until the fling that ends it finishes.
		return (moved || flinger.isRunning());
	}

	/**
	 * スクロール可能かどうか
	 */
	public void setScrollable(boolean enable) {
		scrollable = enable;
	}

	/**
	 * 一番最初のページかどうか
	 */
	public final boolean isFirstPage() {
		return (currentPage == 0);
	}

	/**
	 * 矢印の明滅設定
	 */
	public void setPulseEnabled(boolean b) {
		pulseEnabled = b;
	}

	/**
	 * 一番最後のページかどうか。
	 */
	public final boolean isLastPage() {
		// False when there are no pages, since currentPage 0 never equals -1.
		return (pages != null && currentPage == pages.size() - 1);
	}

	/**
	 * ページ数のゲッター
	 */
	public final int getPageCount() {
		return (pages == null) ? 0 : pages.size();
	}

	/**
	 * 回り込み設定
	 */
	public void setCircular(boolean circular) {
		this.circular = circular;
	}
}
