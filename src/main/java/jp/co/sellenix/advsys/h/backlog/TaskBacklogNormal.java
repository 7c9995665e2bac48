/*
 * Shows the save slots as a vertically scrolling list inside a panel that slides open and closed,
 * lets the player pick a slot by tap, keys or drag, and saves to or loads from it. A fixed ring of
 * SaveSlotView elements is recycled: the run firstIndex..lastIndex wraps around the array,
 * shiftPages reloads elements that leave a band one third of the screen above or below, and
 * scrollBy moves all in-use elements together. scrollY is the top edge of the bottom bar; pages
 * show only above it, and the slide animations move it between 0 and the open position. Call order
 * is loadSaveTexture, then createLayers until it returns true, then getInstance to start a
 * session, after which reset runs a state loop that hands each frame to the input, slide or drag
 * handler; getFilePath hides everything and releaseResources frees it. A save or load runs in a
 * Runnable posted to EngineCore.handler while this task yields frames until busy clears.
 */
package jp.co.sellenix.advsys.h.backlog;

import java.util.Objects;

import jp.co.sellenix.advsys.save.SysSaveData;
import jp.co.sellenix.advsys.backup.SaveDataManager;
import jp.co.sellenix.advsys.backup.SaveLoadMode;
import jp.co.sellenix.advsys.backup.SaveLoadTask;
import jp.co.sellenix.advsys.backlog2.ScrollPhase;
import jp.co.sellenix.androidlib.BackAction;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.input.KeyPadInputManager;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.input.event.InputEvent;
import jp.co.sellenix.androidlib.scene.BaseScene;
import jp.co.sellenix.androidlib.util.LinearScroller;
import jp.co.sellenix.androidlib.util.LogUtil;
import jp.co.sellenix.androidlib.util.ScrollConfig;
import jp.co.sellenix.androidlib.util.ScrollController;

/**
 * セーブ・ロード画面
 */
public class TaskBacklogNormal extends SaveLoadTask implements BackAction {

	/** セーブ画面テクスチャ */
	private Texture saveTexture = null;

	/** 背景スプライト */
	private Sprite background = null;

	/** 下部バースプライト */
	private Sprite bottomBar = null;
	/** 選択カーソルスプライト */
	private Sprite cursorSprite = null;

	/** 上部バースプライト */
	private Sprite topBar = null;

	/** セーブ/ロード表示スプライト */
	private Sprite buttonSprite = null;
	private Sprite overlay = null;

	/** セーブスロット表示(リングバッファ) */
	private SaveSlotView[] pages = null;
	/** 最初のページのインデックス */
	private int firstIndex = 0;

	/** 最後のページのインデックス */
	private int lastIndex = 0;
	/** 最初のページよりも上部に隠れたページの数 */
	private int leadingCount = 0;

	/** 最後のページのデータ番号 */
	private int lastPageNo = 0;
	/** 画面スクロール座標 */
	private int scrollY = 0;

	/** タッチスクロール追従コントローラ */
	private ScrollController touchTracker = new ScrollController(Objects.requireNonNull(ScrollConfig.instance));

	/** フェード(カーソルの点滅) */
	private LinearScroller fader = new LinearScroller(Objects.requireNonNull(ScrollConfig.instance));
	/** スライドステップ */
	private int slideStep = 0;
	/** スライドの既定速度 */
	private int slideDistance = 0;

	/** ドラッグスクロール動作中? */
	private boolean dragging = false;

	/** 戻る指示 */
	private boolean cancelRequested = false;

	/** 状態 */
	private ScrollPhase state = ScrollPhase.None;

	/** 背景の透明度(0～255) */
	private int bgAlpha = 0xBF;
	/** 最新セーブデータの番号 */
	private int savedPageIndex = -1;

	/** 未選択を表す選択ページインデックス */
	private int noneIndex = -1;
	/** 選択中のページのインデックス */
	private int selectedIndex = noneIndex;
	/** 保存されていた(初期)ページを自動選択する指示ON? */
	private boolean autoSelectPending = false;
	/** 終了指示ON? */
	private boolean _exiting = false;
	/** 前回のドラッグ位置 */
	private float lastDragY;
	/** ドラッグ開始位置 */
	private float dragStartY;

	/** 結果処理の実行中? */
	volatile boolean busy = false;
	/** 結果処理の対象データ番号 */
	volatile int targetIndex = 0;
	/** 結果処理が完了した? */
	volatile boolean taskDone = false;

	public TaskBacklogNormal(BaseScene scene) {
		super(scene);
	}

	// ================================================================
	// Operations
	// ================================================================

	/* 画面分のページを再配置する */
	private void layoutPages() {

		// Pulls the in-use pages back into a legal range after a scroll, then decides which are
		// visible. winY is read once, before any scrollBy; that holds because scrollBy moves only
		// the pages and leaves scrollY alone.
		int idx;
		int top;
		int bottom;

		int vh = EngineCore.viewport.getLogicalHeight();
		int th = topBarHeight();
		int winY = getScrollY();

		// 最後のデータのページが画面下端より上に来ないようにする
		if (lastPageNo == getTitle() -1 && lastPageNo >= 0) {
			// Only when the final slot is loaded: if its bottom lies above the bar edge winY, the
			// pages shift down by the gap so no empty space shows under the last slot.
			SaveSlotView page = pages[lastIndex];
			top = page.getOriginY();
			bottom = top + page.getHeight();
			if (bottom < winY) {
				scrollBy(winY - bottom);
			}
		}
		// 最初のデータのページが上部バーより下に来ないようにする
		if (leadingCount == 0) {
			// leadingCount 0 means the first ring element holds slot 0; e.g. th 45 and top 60 give
			// scrollBy(-15), which snaps slot 0 up against the top bar.
			top = pages[firstIndex].getOriginY();
			if (top > th) {
				scrollBy(-(top - th));
			}
		}
		// When the bar edge plus the bar height reaches the viewport bottom, the panel is fully
		// open and every ring element is shown, including parked ones at vh + 100 that lie off
		// screen.
		if (getScrollY() + bottomBarHeight() >= vh) {
			for (int i=0, n=pages.length; i<n; i++) {
				pages[i].setVisible(true);
			}

		} else {
			// 画面下端に掛かるページが下端を越えないようにする
			SaveSlotView next = findPageBelow();
			// While the panel is only partly open, the lowest page that starts above winY is
			// pushed up until its bottom meets winY; e.g. winY 300 with a page at top 260 and
			// height 80 gives scrollBy(-40).
			if (next != null) {
				top = next.getOriginY();
				bottom = top + next.getHeight();
				if (bottom > winY) {
					scrollBy(winY - bottom);
				}
			}
			// 画面下端より上にあるページのみ表示する
			for (idx = firstIndex; ; idx = (idx + 1) % pages.length) {
				// Walks the ring from firstIndex to lastIndex with wrap-around and hides each page
				// whose top is at or below the bar edge, because it would show under the bottom
				// bar.
				top = pages[idx].getOriginY();
				pages[idx].setVisible( top < winY );
				if (idx == lastIndex) {
					break;
				}
			}
		}
		// Re-applies the top bar position, which depends only on scrollY and not on the page moves
		// above.
		updateScrollBars();
	}

	/* 画面の上下それぞれ高さ3分の1の範囲までページを補い、範囲外のページを反対側へ転用する */
	private void shiftPages() {

		// Keeps pages loaded from one third of the viewport above the top bar down to one third
		// below the viewport; e.g. vh 720 and th 45 give bounds 45 - 240 = -195 and a lower limit
		// of 720 + 240 = 960. When the ring is full, the element taken for one end comes off the
		// other end, and the indices and slot numbers are adjusted so the run stays contiguous.
		SaveSlotView sl;
		int idx, last;
		int top;
		int bottom;
		int lastNo;
		int no;

		int vh = EngineCore.viewport.getLogicalHeight();
		int th = topBarHeight();
		int bounds = th - (vh / 3);

		// 前のページ
		no = leadingCount;
		idx = firstIndex;
		top = pages[idx].getOriginY();
		// Adds earlier slots one at a time above the first page while its top is still inside the
		// band and slots remain before it; no counts down toward 0.
		while (top >= bounds && no > 0) {
			no--;
			// 前の要素(末尾の要素を転用)
			if (idx > 0) {
				idx--;
			} else {
				idx = pages.length - 1;
			}
			// Stepping back onto lastIndex means the ring is full, so the last page is given up:
			// lastIndex moves back one element and lastPageNo drops by one.
			if (idx == lastIndex ) {
				lastIndex = lastIndex > 0 ? (lastIndex - 1) : (pages.length - 1);
				lastPageNo--;
			}
			SaveSlotView s = pages[idx];
			s.loadSlot(no);
			// Each new page sits directly on top of the previous top, using the height of the slot
			// just loaded, so no gap opens.
			top -= s.getHeight();
			s.setPosition(s.getOriginX(), top);
		}
		leadingCount = no;
		firstIndex = idx;

		// 後ろのページ
		lastNo = getTitle() - 1;
		bottom = vh + vh / 3;
		no = lastPageNo;
		last = lastIndex;
		sl = pages[last];
		// y starts at the bottom of the current last page. Filling stops at the lower limit or at
		// slot getTitle() - 1, and each step adds the height of the element just placed.
		for (int y = sl.getOriginY() + sl.getHeight(); y < bottom && no < lastNo; y += sl.getHeight()) {
			no++;
			// 次の要素(先頭の要素を転用)
			last++;
			last %= pages.length;
			// Wrapping onto firstIndex means the ring is full, so the first page is given up and
			// counted as one more hidden slot above.
			if ( last == firstIndex) {
				firstIndex = (firstIndex + 1) % pages.length;
				leadingCount++;
			}
			sl = pages[last];
			sl.loadSlot(no);
			sl.setPosition(sl.getOriginX(), y);
		}
		lastPageNo = no;
		lastIndex = last;
	}

	/** 画面内で一番上にあるページを探す
	 * @return ページ
	 */
	private SaveSlotView findPageAbove() {

		int idx;
		SaveSlotView s;
		SaveSlotView found = null;

		// Returns null when winY is 0 or less, that is, when the panel is closed. Otherwise it
		// picks the page with the smallest top among those that reach below y 0 and start above
		// winY; because of <=, a tie goes to the later ring element.
		int winY = getScrollY();
		if (winY <= 0) {
			return found;
		}
		int dy = Integer.MAX_VALUE;

		for (idx = firstIndex; ; idx = (idx + 1) % pages.length) {
			s = pages[idx];
			int top = s.getOriginY();
			int bottom = top + s.getHeight();
			if (top <= dy && bottom > 0 && top < winY) {
				dy = top;
				found = s;
			}
			if (idx == lastIndex) {
				break;
			}
		}
		return found;
	}

	/** 画面内で一番下にあるページを探す
	 * @return ページ
	 */
	private SaveSlotView findPageBelow() {

		int idx;
		SaveSlotView s;
		SaveSlotView found = null;

		// Mirror of findPageAbove with the same filter, except that the largest top wins; a tie
		// again goes to the later ring element.
		int winY = getScrollY();
		if (winY <= 0) {
			return found;
		}
		int dy = Integer.MIN_VALUE;

		for (idx = firstIndex; ; idx = (idx + 1) % pages.length) {
			s = pages[idx];
			int top = s.getOriginY();
			int bottom = top + s.getHeight();
			if (top >= dy && bottom > 0 && top < winY) {
				dy = top;
				found = s;
			}
			if (idx == lastIndex) {
				break;
			}
		}
		return found;
	}

	/** カーソルの点滅 */
	private void updateCursor() {

		// Does nothing while no page is selected. The cursor is resized over the selected page on
		// every frame, so it follows scrolling. Each time the fader finishes, it restarts as a 400
		// ms ramp in the direction chosen by what valueAt(-1) reports, which makes the cursor
		// blink until clearSelection stops it.
		if (selectedIndex != noneIndex) {
			int top = pages[selectedIndex].getOriginY();
			int h2 = pages[selectedIndex].getHeight();
			if (cursorSprite != null) {
				cursorSprite.setOffset(0, top);
				cursorSprite.setFrameSize(EngineCore.viewport.getLogicalWidth(), h2);
			}
			if (fader.isDone()) {
				if (fader.valueAt(-1) == 255) {
					fader.start(0, 0xFF, 400);
				} else {
					fader.start(0xFF, 0, 400);
				}
			}
		}
	}

	/** ページ表示位置(y,h)がタッチ位置にあるか判断する
	 * @return ページ見つからない場合null
	 */
	private SaveSlotView findPageAt(int tx, int ty) {

		int  idx;
		int  top;
		int  bottom;
		SaveSlotView s;
		SaveSlotView found = null;

		// The vertical position alone decides the hit. The first in-use page in ring order whose
		// span top..bottom contains ty is returned, with both edges inclusive. Ring order matches
		// top-to-bottom order, so a ty on the boundary between two stacked pages matches the upper
		// one.
		for (idx = firstIndex; ; idx = (idx + 1) % pages.length) {
			s = pages[idx];
			int left = s.getOriginX();
			top = s.getOriginY();
			int width = s.getTimestamp();
			int height = s.getHeight();
			bottom = top + height;

			if (ty >= top && ty <= bottom) {
				found = s;
				break;
			}
			if ( idx == lastIndex) {
				break;
			}
		}
		return found;
	}

	/** セーブまたはロード
	 * @param slot スロット
	 * @return 成功? 
	 */
	private boolean runSaveLoad(SaveSlotView slot) {

		// Returns false with no side effects for a null slot, for a data index outside
		// 0..getTitle()-1, or in Save mode when loadFromFile() yields null.
		boolean ok = false;

		if (slot == null) {
			return ok;
		}
		int index = slot.getDataIndex();
		if (index < 0 || index >= getTitle()) {
			LogUtil.error("TaskSaveLoadNormal::waitDialog("
				+ index + ") インデックス範囲外");
			return ok;// 失敗
		}
		if (getMode() == SaveLoadMode.Save && loadFromFile() == null) {
			LogUtil.error("セーブデータが作成されていません");
			return ok;// 失敗
		}
		{// 処理開始(UIスレッドでの処理の完了を待つ)
			// targetIndex, busy and taskDone are volatile because the posted Runnable, which is
			// handed this task, runs through EngineCore.handler rather than in this loop. They are
			// set before the post. waitForLoad then yields frames until busy goes false; if the
			// task was stopped, or taskDone is still false, the method returns false.
			targetIndex = index;
			Runnable proc = new jp.co.sellenix.advsys.h.backlog.SaveLoadTask(this);
			busy = true;
			taskDone = false;
			EngineCore.handler.post(proc);
			if (!waitForLoad() || !taskDone) {
				return ok;
			}
		}
		// 処理完了
		if (getMode() == SaveLoadMode.Save) {
			// セーブする(結果をファイルに反映させる)
			boolean saved = SysSaveData.getInstance().saveToFile();
			// & does not short-circuit, so saveSlot is attempted even when saveToFile failed, and
			// ok is true only when both succeed.
			ok = index < 0 ? false : saved & SaveDataManager.saveSlot(index, loadFromFile());
			// The slot is reloaded so it shows the new data. Then up to 500 ms worth of frames are
			// yielded until its fade reports done, so the player sees the update before the panel
			// closes.
			slot.loadSlot(index);
			updatePages();

			int tries = EngineCore.toFrameCount(500);
			for (int i=0; canContinue() && i < tries && !slot.updateFade(); i++) {
				yieldNode();
			}
		} else {
			// ロードする
			ok = SaveDataManager.loadSuspendData(index);
		}
		return ok;
	}

	/** スクロール座標を設定し、バーと背景の位置を更新する */
	private void setScrollY(int y) {

		// scrollY is the top edge of the bottom bar. The background is placed so its last row
		// lands on y, which makes the dimmed panel end exactly where the bar begins; e.g. a frame
		// height of 740 and y 300 put its top at 300 - 740 + 1 = -439.
		scrollY = y;

		if (bottomBar != null) {
			bottomBar.setOffset(bottomBar.getX(), y);
		}
		if (background != null) {
			background.setOffset(background.getX(), y - background.getFrameHeight() + 1);
		}
		updateScrollBars();
	}

	/** ページ座標系をスクロールする
	 * @param dy 
	 */
	private void scrollBy(int dy) {

		// Any scroll cancels the pending auto-selection of the latest save, so a later key press
		// picks from what is on screen instead.
		if (autoSelectPending) {
			autoSelectPending = false;// ここでスクロールした場合は成立しない
		}
		// 使用中のページを移動する
		for (int i = firstIndex; ; i = (i + 1) % pages.length) {
			pages[i].setPosition(pages[i].getOriginX(),
				pages[i].getOriginY() + dy);
			if (i == lastIndex) {
				break;
			}
		}
		int vh = EngineCore.viewport.getLogicalHeight();

		// 使用していないページは画面外へ
		for (int i = (lastIndex + 1) % pages.length; i != firstIndex; i++, i %= pages.length) {
			// Elements outside firstIndex..lastIndex are parked at vh + 100, below the viewport,
			// so stale content never shows. When the ring is full, this loop runs zero times.
			SaveSlotView s = pages[i];
			s.setPosition(s.getOriginX(), vh + 100);
		}
		if (cursorSprite != null) {
			// The cursor moves by the same dy so it stays over its page between updateCursor
			// calls.
			int x = cursorSprite.getX();
			int y = cursorSprite.getY() + dy;
			cursorSprite.setOffset(x, y);
		}
	}

	/** ページが完全に表示されるか判断する
	 * @return 
	 */
	private boolean isPageVisible(int idx) {

		EngineCore.viewport.getLogicalHeight();

		// True only when the page lies wholly between the top bar and the bar edge winY.
		int winY = getScrollY();
		if (idx < 0 || idx > pages.length) {
			return false;
		}
		SaveSlotView s = pages[idx];
		int top = s.getOriginY();
		int bottom = top + s.getHeight();

		return Integer.MIN_VALUE <= top && winY >= bottom && topBarHeight() <= top;
	}

	/** 選択項目を表示位置へスクロールする
	 * @param idx
	 */
	private void scrollToPage(int idx) {

		// Brings a page fully into view with the smallest move. A bottom below winY scrolls up by
		// the overhang; otherwise a top under the top bar scrolls down. E.g. winY 600 and bottom
		// 650 give scrollBy(-50). Indices out of range are ignored.
		int winY = getScrollY();
		if (idx < 0 || idx >= pages.length) {
			return;
		}
		SaveSlotView s = pages[idx];
		int top = s.getOriginY();
		int bottom = top + s.getHeight();
		int th = topBarHeight();

		// 画面内に収まるようにする
		if (winY < bottom) {
			scrollBy(winY - bottom);
		} else if (top < th) {
			scrollBy(th - top);
		}
	}

	/** ページ要素のアニメを更新する */
	private void updatePages() {

		// Per-frame upkeep used by every loop. The ring is refilled first, so newly exposed slots
		// exist before the page fades and the cursor alpha advance.
		shiftPages();

		if (cursorSprite != null) {
			fader.advance();
			cursorSprite.setAlpha(fader.valueAt(0));
		}
		for (int i = firstIndex; ; i = (i + 1) % pages.length) {
			pages[i].updateFade();
			if (i == lastIndex) {
				break;
			}
		}
	}

	/** ドラッグ処理 */
	private void handleTouchDrag() {

		// Runs while the player drags the bottom bar (DragKnob), one frame per pass. Every path
		// that leaves the loop sets state, so reset's loop dispatches the next phase.
		while (canContinue()) {
			yieldNode();
			updatePages();

			int y = getScrollY();
			int vh = EngineCore.viewport.getLogicalHeight();

			InputEvent event = EngineCore.sceneManager.getState();
			// フリック
			if (event.touch.down) {
				LogUtil.info("上フリックにより画面をスライドアウト");
				// slideStep is the touch y divided by 30 and truncated; e.g. 450 gives 15. The
				// slide routines check its sign and switch direction when it does not fit.
				slideStep = (int)(event.touch.y / 30.0f);
				state = ScrollPhase.SlideOut;
				break;
			}
			if (event.touch.moved) {
				LogUtil.info("下フリックにより画面をスライドイン");
				slideStep = (int)(event.touch.y / 30.0f);
				state = ScrollPhase.SlideIn;
				break;
			}
			// まだ指が触れているか
			if (event.active) {
				// cy is the finger's current y. The bar follows the finger's movement since the
				// last frame, capped so the bar's bottom never passes vh. The pages and scrollY
				// move by the same dy, so the pages stay fixed relative to the bar.
				float cy = event.motion.totalDy + dragStartY;
				int by = bottomBarHeight() + y;
				int target = (int) (by + (cy - lastDragY));
				if (target > vh) {
					target = vh;
				}
				// スクロール
				int dy = target - by;
				scrollBy(dy);
				setScrollY(dy + getScrollY());

				layoutPages();
				lastDragY = cy;
				continue;
			}
			// 指が離された位置に応じてスライドする
			LogUtil.info("指が離されました");
			// On release, the panel snaps according to where the bar edge stands; e.g. with vh
			// 720, y 300 is under 360, so the panel slides out and closes, while at 400 it slides
			// back open.
			if (y < vh / 2) {
				slideStep = -slideDistance;
				state = ScrollPhase.SlideOut;
			} else {
				slideStep = slideDistance;
				state = ScrollPhase.SlideIn;
			}
			break;
		}
	}

	/** スライドイン演出 */
	private void slideInAnimation() {

		// Slide in needs a positive step. A zero step is replaced with slideDistance; a wrong sign
		// hands off to SlideOut.
		if(slideStep == 0) slideStep = slideDistance;
		if (slideStep < 0) {
			LogUtil.error("スライドスピードが誤った値です");
			state = ScrollPhase.SlideOut;
			return;
		}

		// Each frame lowers the bar edge by slideStep, clamped so the bar's bottom stops at vh.
		// E.g. with vh 720, bar height 40 and step 120, scrollY goes 0, 120, 240, 360, 480, 600,
		// then 680, where y + step overshoots and dy shrinks to 80, and the loop ends.
		int vh;
		int by;
		do {
			if (!canContinue()) {
				return;
			}
			yieldNode();
			updatePages();

			vh = EngineCore.viewport.getLogicalHeight();
			int bh = bottomBarHeight();
			int y = getScrollY() + bh;
			// 画面下端を越えない
			by = y + slideStep;
			if (by > vh) {
				by = vh;
			}
			int dy = by - y;
			scrollBy(dy);
			setScrollY(dy + getScrollY());
			layoutPages();
		} while (by < vh);

		// スクロール完了
		dragging = cancelRequested = false;
		// Reaching the open position clears dragging and any back request that arrived during the
		// animation, then hands control to the input loop.
		state = ScrollPhase.Normal;
	}

	/** スライドアウト演出 */
	private void slideOutAnimation() {

		// Slide out needs a negative step. A zero step is replaced with -slideDistance; a wrong
		// sign hands off to SlideIn.
		if(slideStep == 0) slideStep = -slideDistance;
		if (slideStep > 0) {
			LogUtil.error("スライドスピードが誤った値です");
			state = ScrollPhase.SlideIn;
			return;
		}
		// Moves scrollY and the pages by the negative step each frame until the bar edge is at or
		// above -bh, that is, until the bar is fully off the top; e.g. step -120 from 680 with bh
		// 40 stops at -40.
		int bh;
		do {
			if (!canContinue()) {
				return;
			}
			yieldNode();
			updatePages();

			bh = bottomBarHeight();
			scrollBy(slideStep);
			setScrollY(getScrollY() + slideStep);
			layoutPages();
		} while (getScrollY() > -bh);

		// ToFinish makes reset's loop call stop(). The cancel sound is skipped when _exiting is
		// set, because the runInputLoop exit paths either played it already or finished a save or
		// load.
		state = ScrollPhase.ToFinish;
		if (!_exiting) {
			EngineCore.soundManager.playCancelSe();
		}
	}

	/** 入力に基づく選択と、タッチスクロールの動作処理ループ
	 */
	private void runInputLoop() {

		// キーリピート時は2回に1回だけカーソル音を鳴らす
		boolean repeatSkip = false;

		EngineCore.viewport.getLogicalHeight();

		// 最新セーブデータがあれば、スクロールするまではそのページを選択対象にする
		if (savedPageIndex != -1) {
			// autoSelectPending stays true only until the first scrollBy, which clears it.
			autoSelectPending = true;
		}
		while (canContinue()) {
			yieldNode();
			updatePages();

			// Input is sampled once per frame, after the page update, and every branch below reads
			// this same snapshot.
			InputEvent event = EngineCore.sceneManager.getState();
			KeyPadInputManager input = EngineCore.renderState;
			// 戻る指示、またはキャンセルキー
			if (cancelRequested
				|| input.isJustPressed(2)) {
				// A back request or key 2 plays the cancel sound and marks the exit so
				// slideOutAnimation does not play it again. The selection is dropped before the
				// panel closes.
				EngineCore.soundManager.playCancelSe();
				_exiting = true;
				slideStep = -slideDistance;
				state = ScrollPhase.SlideOut;
				clearSelection();
				break;
			}
			// タップ
			if (event.position.valid) {
				// A tap resets fling tracking so it does not also fling, then hit-tests by y.
				int x = (int) event.position.x;
				int y = (int) event.position.y;
				touchTracker.reset();

				// タップされたアイテムを探す
				SaveSlotView s = findPageAt(x, y);
				if (s != null) {
					// セーブ、または読み込めるデータのロード?
					SaveLoadMode mode = getMode();
					// && binds tighter than ||, so this reads Save || (Load && markFileUsed(...)),
					// and markFileUsed is not called in Save mode. runSaveLoad runs below either
					// way; this test only chooses between the flash and a stopped fader.
					if (mode == SaveLoadMode.Save
							|| mode == SaveLoadMode.Load
							&& markFileUsed(s.getDataIndex())) {
						// 選択点滅開始
						EngineCore.soundManager.playEnterSe();
						int top1 = s.getOriginY();
						int height = s.getHeight();

						if (cursorSprite != null) {
							cursorSprite.setOffset(0, top1);
							cursorSprite.setFrameSize(EngineCore.viewport.getLogicalWidth(),	height);
						}
						// A single fade from 0x80 to 0 over 500 ms flashes the chosen slot.
						fader.start(0x80, 0, 500);
					} else {
						fader.start(0, 0, 0);
					}
					// セーブ・ロード実行
					if (runSaveLoad(s)) {
						// 画面終了
						slideStep = -slideDistance;
						state = ScrollPhase.SlideOut;
						_exiting = true;
						break;
					}
				}
			}
			// 選択中の項目を決定キーで実行
			else {
				if (input.isJustPressed(1)
					&& selectedIndex != -1) {
					// Key 1 acts on the selected ring element and follows the same flow as a tap.
					touchTracker.reset();
					SaveSlotView s = pages[selectedIndex];
					if (s != null) {
						// セーブ、または読み込めるデータのロード?
						SaveLoadMode mode = getMode();
						if (mode == SaveLoadMode.Save
								|| mode == SaveLoadMode.Load
								&& markFileUsed(s.getDataIndex())) {
							// 決定点滅開始
							EngineCore.soundManager.playEnterSe();
							int top1 = s.getOriginY();
							int height = s.getHeight();

							if (cursorSprite != null) {
								cursorSprite.setOffset(0, top1);
								cursorSprite.setFrameSize(
									EngineCore.viewport.getLogicalWidth(), height);
							}
							fader.start(0x80, 0, 500);

						} else {
							fader.start(0, 0, 0);
						}
						if (runSaveLoad(s)) {
							slideStep = -slideDistance;
							state = ScrollPhase.SlideOut;
							_exiting = true;
							break;
						}
					}
				}
			}
			// 下キーで選択項目を次へ移す(未選択なら画面内の項目を選択する)
			if (input.isJustPressed(128)
				|| input.isHeld(128)) {
				// With nothing selected, the first press picks a slot instead of moving. While
				// autoSelectPending holds, it picks the element holding the latest save. Otherwise
				// it picks the topmost page on screen and advances in ring order until
				// isPageVisible accepts one.
				if (selectedIndex == -1) {
					EngineCore.soundManager.playCursorSe();
					if (autoSelectPending) {
						selectedIndex = findSavedPageIndex();
						fader.start(0, 0xFF, 400);
					} else {
						selectedIndex = findPageAbove().getFocusIndex();
						fader.start(0, 0xFF, 400);
						while (!isPageVisible(selectedIndex)) {
							selectedIndex = (selectedIndex + 1) % pages.length;
						}
					}
				} else if (pages[selectedIndex].getDataIndex() < getTitle() - 1) {
					// Movement stops at the last slot. While the key is only held, repeatSkip
					// flips every frame so the sound plays on every second repeat; a fresh press
					// always plays it.
					if (input.isHeld(128) && !input.isJustPressed(128)) {
						repeatSkip = !repeatSkip;
						if (!repeatSkip) {
							EngineCore.soundManager.playCursorSe();
						}
					} else {
						EngineCore.soundManager.playCursorSe();
					}
					// Moves to the next ring element; if that element is not fully visible, the
					// list scrolls just enough to show it, and shiftPages loads further slots on
					// the next frame.
					selectedIndex = (selectedIndex + 1) % pages.length;
					if (!isPageVisible(selectedIndex)) {
						scrollToPage(selectedIndex);
					}
				}
			}
			// 上キーで選択項目を前へ移す(未選択なら画面内の項目を選択する)
			if (input.isJustPressed(64)
				|| input.isHeld(64)) {
				if (selectedIndex == -1) {
					EngineCore.soundManager.playCursorSe();
					if (autoSelectPending) {
						selectedIndex = findSavedPageIndex();
					} else {
						selectedIndex = findPageAbove().getFocusIndex();
						fader.start(0, 0xFF, 400);
						while (!isPageVisible(selectedIndex)) {
							selectedIndex = (selectedIndex + 1) % pages.length;
						}
					}
				} else if (pages[selectedIndex].getDataIndex() > 0) {
					// Mirror of the down branch: it stops at slot 0 and steps back in the ring,
					// wrapping from 0 to pages.length - 1.
					if (input.isHeld(64) && !input.isJustPressed(64)) {
						repeatSkip = !repeatSkip;
						if (!repeatSkip) {
							EngineCore.soundManager.playCursorSe();
						}
					} else {
						EngineCore.soundManager.playCursorSe();
					}
					selectedIndex = selectedIndex > 0 ? selectedIndex - 1
							: pages.length - 1;
					if (!isPageVisible(selectedIndex)) {
						scrollToPage(selectedIndex);
					}
				}

			}
			// ドラッグの途中にあるか判断する
			if (!event.active) {
				dragging = false;
			} else {
				// Any touch contact clears the selection. On the first contact frame the start
				// point is recorded. A press within the bottom bar (y to y + bar height,
				// inclusive) leaves for DragKnob; anywhere else starts a page drag.
				clearSelection();
				touchTracker.reset();
				int y = getScrollY();
				float cy = event.motion.rawY;
				// 初めてのドラッグ時に記録
				if (!dragging) {
					dragStartY = cy;
					lastDragY = cy;
					// 下部バー上を押した場合はバーのドラッグに移る
					if (!(cy < y || cy > y + bottomBarHeight())) {
						state = ScrollPhase.DragKnob;
						break;
					}
					dragging = true;
				}
			}
			// 指の移動量に合わせてページをスクロールする
			if (dragging) {
				// Pages follow the finger by its change since the last frame, and layoutPages then
				// clamps them to the ends of the list.
				float cy = dragStartY + event.motion.totalDy;
				scrollBy((int) (cy - lastDragY));
				lastDragY = cy;
				layoutPages();
			}
			// touchTracker collects flick input, and while it reports scrolling, its current
			// offset is added as inertia.
			if (event.touch.moved || event.touch.down) {
				touchTracker.scroll(event.touch.y);
			}
			if (touchTracker.isScrolling()) {
				scrollBy((int) touchTracker.currentOffset());
				layoutPages();
			}
			touchTracker.stop();
			updateCursor();
		}
	}

	/** 結果処理の完了を待つ
	 * @return タスクが継続中? 
	 */
	private boolean waitForLoad() {

		// Keeps the pages animating while waiting. Returns false if the task was stopped, so
		// runSaveLoad gives up without touching the result.
		while (canContinue() && busy) {
			yieldNode();
			updatePages();
		}
		return canContinue();
	}

	// ================================================================
	// Common
	// ================================================================

	/** 下部バーの高さ */
	private int bottomBarHeight() {
		// Frame height minus 2, e.g. 40 for the 42-row bar built in createLayers, or 0 when no bar
		// exists.
		return bottomBar == null ? 0 : (bottomBar.getFrameHeight() - 2);
	}

	/** 上部バーの高さ */
	private int topBarHeight() {
		// Likewise 45 for the 47-row top bar; layout uses this value as the upper edge of the page
		// area.
		return topBar == null ? 0 : (topBar.getFrameHeight() - 2);
	}

	/** スクロール座標を返す */
	private int getScrollY() {
		return scrollY;
	}

	/** 上部バーと表示スプライトの位置を適用する */
	private void updateScrollBars() {

		// While winY is at least the top bar height, the top bar stays at its usual offset. Below
		// that, the top bar and mode sprite move up by the difference; e.g. height 45 and winY 20
		// give by -25, which puts the top bar at -27 and the mode sprite at -17.
		if (topBar == null && buttonSprite == null) {
			return;
		}
		int h = topBarHeight();
		int winY = getScrollY();
		int by = 0;
		if (h > winY) {
			by = winY - h;
		}
		if (topBar != null) {
			topBar.setOffset(-5, by - 2);
		}
		if (buttonSprite != null) {
			buttonSprite.setOffset(9, by + 8);
		}
	}

	// ================================================================
	// Overrides
	// ================================================================

	@Override
	protected boolean getInstance() {

		// Starts a session. It needs createLayers to have built the background and the ring, and
		// otherwise logs and returns false. It then registers the task, resets the scroll and exit
		// flags, lays out pages around the latest save, enables the sprites and picks the first
		// state.
		EngineCore.viewport.getLogicalWidth();
		int vh = EngineCore.viewport.getLogicalHeight();
		if (background == null || pages == null) {
			LogUtil.error("TaskBacklogNormal::onInit() "
				+ "リソースの初期化が完了していないので、バックログタスクを起動できません");
			return false;
		}

		addNode(this);

		cancelRequested = false;
		setScrollY(0);
		_exiting = false;
		int count = getTitle();

		// The latest save index, raised to 0 when negative, is the first slot placed. It is also
		// remembered as savedPageIndex for key auto-selection.
		int pageNo = SaveDataManager.getLatestIndex();
		if (pageNo < 0) {
			pageNo = 0;
		}
		int latestNo = pageNo;

		// 画面上部外から高さ3分の1分配置する
		int y = getScrollY() - (vh - topBarHeight()) / 3;
		// 画面下部
		int sy = getScrollY();

		// Pages are stacked from y = -(vh - th) / 3 down to y 0, the closed bar edge, so they
		// start hidden above the screen; e.g. vh 720 and th 45 start at -225. leadingCount equals
		// the first slot number, since every slot before it lies above the ring.
		firstIndex = 0;
		lastIndex = 0;
		pageNo = leadingCount = lastPageNo = pageNo;

		for (int i = 0; i < pages.length; i++) {
			if (y < sy && pageNo < count) {
				SaveSlotView s = pages[i];
				s.loadSlot(pageNo);
				s.setPosition(0, y);
				s.setFocusIndex(i);
				y += s.getHeight();
				lastIndex = i;
				lastPageNo = pageNo++;
			} else {
				break;
			}
		}
		// shiftPages then fills the bands above and below, starting from this seed.
		shiftPages();
		selectedIndex = -1;
		savedPageIndex = latestNo;

        if (background != null) {
            background.setEnabled(true);
        }
        if (bottomBar != null) {
            bottomBar.setEnabled(true);
        }
        if (cursorSprite != null) {
            cursorSprite.setAlpha(0);
            cursorSprite.setEnabled(true);
        }
        if (topBar != null) {
            topBar.setEnabled(true);
        }
        if (buttonSprite != null) {
            buttonSprite.setEnabled(true);
            // Without a texture, the mode sprite is tinted by mode; with one, it is clipped to one
            // of two regions of the save texture.
            if (getMode() == SaveLoadMode.Save) {
                if (saveTexture == null) {
                    buttonSprite.setRgb(255, 59, 124);
                } else {
                    buttonSprite.setClip(43, 1, 81, 26);
                }
            } else {
                if (saveTexture == null) {
                    buttonSprite.setRgb(59, 59, 255);
                } else {
                    buttonSprite.setClip(43, 28, 81, 26);
                }
            }
        }
        if (overlay != null) {
            overlay.setEnabled(true);
        }
        layoutPages();
		// スライド速度は画面高さの6分の1
		slideDistance = (int) (vh / 6.0f);
		// vh / 6 truncates to 0 only for a viewport under 6 rows; 10 then keeps the slides moving.
		slideDistance = slideDistance > 0 ? slideDistance : 10;
		// スクロール追従コントローラのリセット
		touchTracker.reset();
		// 選択演出
		fader.start(0, 0, 0);
		dragging = false;

		// A finger still down enters DragKnob only if onDragStart accepts it. As written,
		// onDragStart returns false, so the session starts with SlideIn at slideDistance per
		// frame.
		InputEvent event = EngineCore.sceneManager.getState();
		// まだ指が触れているか
		if (event.active && onDragStart(0.0f, event.motion.rawY)) {
			dragStartY = lastDragY = event.motion.rawY;
			if (lastDragY > bottomBarHeight()) {
				lastDragY -= bottomBarHeight();
			}
			state = ScrollPhase.DragKnob;
		} else {
			slideStep = slideDistance;
			state = ScrollPhase.SlideIn;
		}
		return canContinue();
	}

	/** ドラッグ動作の開始を判断して開始する
	 * @param startX X座標
	 * @param startY Y座標
	 * @return true:摘みドラッグ / false:デフォルト処理
	 */
	public boolean onDragStart(float startX, float startY) {
		return false;// デフォルト処理
	}

	@Override
	protected void getFilePath() {

		// Ends a session: detaches the task, clears each slot view and disables every sprite.
		// Nothing is released, so a later getInstance finds the same layers; releaseResources
		// frees them.
		removeNode(this);
		if (pages != null) {
			for (int i = 0, n = pages.length; i < n; i++) {
				SaveSlotView s = pages[i];
				if (s != null) {
					s.clear();
				}
			}
		}
		if (background != null) {
            background.setEnabled(false);
        }
        if (bottomBar != null) {
            bottomBar.setEnabled(false);
        }
        if (cursorSprite != null) {
            cursorSprite.setEnabled(false);
        }
        if (topBar != null) {
            topBar.setEnabled(false);
        }
        if (buttonSprite != null) {
            buttonSprite.setEnabled(false);
        }
        if (overlay != null) {
            overlay.setEnabled(false);
        }
	}

	@Override
	protected void reset() {

		// Yields once per pass. Each handler runs its own frame loop, so this outer loop only
		// cycles between phase changes, or just yields frames in the None state.
		while (canContinue()) {
			yieldNode();
			// Each handler runs until it changes state and then returns here. ToFinish calls
			// finish(), which ends the loop through canContinue().
			switch (state) {
				case Normal:
					runInputLoop();
					break;
				case SlideIn:
					slideInAnimation();
					break;
				case SlideOut:
					slideOutAnimation();
					break;
				case DragKnob:
					handleTouchDrag();
					break;
				case ToFinish:
					stop();
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onBack() {
		// Only raises a flag. runInputLoop acts on it on its next frame, and a finished slide-in
		// clears it.
		cancelRequested = true;
	}

	public boolean loadSaveTexture() {
		// Frees any earlier layers first, then starts loading the texture. createLayers must be
		// polled afterwards and returns false until isIdle reports the load has settled.
		releaseResources();
		saveTexture = new Texture();
		saveTexture.load("sys/cg/tex_save.pt2");
		selectedIndex = noneIndex;
		return true;
	}

	public boolean createLayers() {

		// 作成済み
		if (background != null) {
			// Already built, so repeated polling is harmless. This check comes before any use of
			// saveTexture, which a failed load may have set to null.
			return true;
		}
		// セーブテクスチャのロード完了待ち
		if (saveTexture.isIdle() == false) {
			// The load is still in progress; the caller polls again.
			return false;
        }
        // ロードに失敗した場合はテクスチャなしで作成する
        if (!saveTexture.isReady()) {
            // A failed load drops the texture, and each bar sprite below is then built as a plain
            // colored rectangle.
            saveTexture.release();
            saveTexture = null;
        }
        int topLayer = getLayer();
        int layer2 = topLayer - 1;
        int layer3 = topLayer - 3;
        int layer5 = topLayer - 5;
        int width = EngineCore.viewport.getLogicalWidth();
        int height = EngineCore.viewport.getLogicalHeight();
        // The ring size is twice the number of 122-row slots that fit, plus one; e.g. height 720
        // gives (5 + 1) * 2 = 12 elements.
        this.pages = new SaveSlotView[((height / 122) + 1) * 2];
        for (int i = 0; i < this.pages.length; i++) {
            this.pages[i] = new SaveSlotView();
            this.pages[i].initSprites(this.saveTexture, layer3);
            // Each element starts parked at height + 100, below the screen, with its ring position
            // as its focus index.
            this.pages[i].setFocusIndex(i);
            this.pages[i].setPosition(0, height + 100);
        }

        background = new Sprite();
        background.initSize(width + 20, height + 20, topLayer);
        background.setOffset(-10, -10);
        background.setRgb(0, 0, 0);
        background.setAlpha(bgAlpha);

        if (this.saveTexture == null) {
            this.topBar = new Sprite();
            this.topBar.initSize(width + 10, 47, layer5);
            this.topBar.setColor(127, 214, 255, 255);
            this.topBar.setOffset(-5, -1);

            this.buttonSprite = new Sprite();
            this.buttonSprite.initSize(81, 26, layer5 - 1);
            this.buttonSprite.setColor(255, 59, 124, 255);
            this.buttonSprite.setOffset(0, 0);

            this.bottomBar = new Sprite();
            this.bottomBar.initSize(width, 42, layer5 - 3);
            this.bottomBar.setColor(130, 143, 159, 255);
            this.bottomBar.setOffset(0, height - this.bottomBar.getFrameHeight());
        } else {
            this.topBar = new Sprite();
            this.topBar.initTexture(this.saveTexture, layer5);
            this.topBar.setClip(24, 3, 16, 47);
            this.topBar.setFrameSize(width + 10, 47);
            this.buttonSprite = new Sprite();
            this.buttonSprite.initTexture(this.saveTexture, layer5 - 1);
            this.bottomBar = new Sprite();
            this.bottomBar.initTexture(this.saveTexture, layer5 - 3);
            this.bottomBar.setClip(3, 1, 16, 42);
            this.bottomBar.setFrameSize(width, 42);
            this.bottomBar.setOffset(0, height - this.bottomBar.getFrameHeight());
        }

        Sprite s = new Sprite();
        // The cursor is a full-screen white rectangle that starts at alpha 0; updateCursor and
        // runInputLoop resize it to the selected page.
        cursorSprite = s;
        cursorSprite.initSize(width, height, layer2);
        cursorSprite.setColor(0xFF, 0xFF, 0xFF, 0);
        fader.start(0, 0, 0);

		return true;
	}

	public void releaseResources() {

		// Releases every layer and the texture and sets the references to null, so createLayers
		// rebuilds from scratch. The null checks let it run when nothing was created.
		if (pages != null) {
			for (int i=0, n=pages.length; i<n; i++) {
				if (pages[i] != null) {
					pages[i].release();
				}
				pages[i] = null;
			}
			pages = null;
		}
        if (background != null) {
            background.release();
        }
        background = null;
        if (bottomBar != null) {
            bottomBar.release();
        }
        bottomBar = null;
        if (topBar != null) {
            topBar.release();
        }
        topBar = null;
        if (buttonSprite != null) {
            buttonSprite.release();
        }
        buttonSprite = null;
        if (cursorSprite != null) {
            cursorSprite.release();
        }
        cursorSprite = null;
        if (overlay != null) {
            overlay.release();
        }
        overlay = null;
        if (saveTexture != null) {
            saveTexture.release();
        }
        saveTexture = null;
	}

	/** 被選択項目を未選択に、選択演出を終了させる */
	public void clearSelection() {
		// The fader is restarted as a 0 to 0 ramp with no duration, so the cursor's alpha settles
		// at 0.
		selectedIndex = noneIndex;
		fader.start(0, 0, 0);
	}

	/** 最新セーブデータのページを探す */
	public int findSavedPageIndex() {

		// Scans every element, whether in use or parked, and returns the first whose slot number
		// equals savedPageIndex, or -1 if none does.
		for (int i=0, n=pages.length; i<n; i++) {
			if (pages[i].getDataIndex() == savedPageIndex) {
				return i;
			}
		}
		return -1;
	}

}
