/*
 * Draws a four-line message window with sprites and text areas, in one of two layouts: a themed
 * box along the bottom of the screen (type 0) or a dimmed full-screen layout (type 1). show()
 * releases and recreates the background and page cursor, then builds the lines for the current
 * type, and acceptsLayer rebuilds them when the type changes. Each TextLayerGroup update sets
 * visibility, per-character alpha, colors, reveal length and the animated page cursor, and may
 * shrink the window vertically through updateLines. The footer settings supply colors, alpha and
 * the box row size, and the controller supplies fade timing.
 */
package jp.co.sellenix.grisaia.data;

import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SysSaveData;
import jp.co.sellenix.advsys.text.AbstractTextWindow;
import jp.co.sellenix.advsys.text.FadeTiming;
import jp.co.sellenix.advsys.text.TextLayerGroup;
import jp.co.sellenix.advsys.text.TextLine;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.graphics.TextArea;
import jp.co.sellenix.androidlib.util.LogUtil;

/** 本体WindowTemplate クラス */
public class MessageWindow extends AbstractTextWindow {
	/** ウィンドウ背景スプライト */
	private Sprite background = null;
	private Texture frameTexture = null;
	/** ページクリック表示テクスチャ */
	private Texture cursorTexture = null;
	/** ページクリック表示スプライト */
	private Sprite cursorSprite = null;
	/** 表示文字列管理配列 */
	private TextArea[] textLines = null;
	/** 設定状態 */
	private SaveData theme = SysSaveData.getInstance().footer;
	// 配置情報を保持
	/** ダイアログ位置 */
	private int windowY = 0, windowX = 0,
	// 1行目の開始Y座標
	lineOffsetY = 0;
	/** ダイアログ高さ */
	private int windowHeight = 0;
	/** ウィンドウ種別と行間・文字サイズ */
	private int windowType = 0, lineSpacing = 15, fontSize = 13;

	 final int lineHeight=14*2,fontHeight=12*2,lineGap=13*2,
	 padding=0;// 字下げ

	/** フェードアウトコントローラ */
	private WindowController controller = null;


	public MessageWindow() {
		super();

		controller = null;
		this.textLines = new TextArea[4];
		this.controller = new WindowController(this);
	}

	/** 各行の文字透明度と拡大率を更新 */
	private void updateLines(TextLayerGroup tlem, int scale) {
		// scale is a percent that multiplies each cell's alpha and sets the vertical size of the
		// window; values above 100 count as 100.
		if (scale > 100) {
			scale = 100;

		}
		for (int i = 0; i < 4; i++) {
			TextArea lines = this.textLines[i];
			if (lines == null) {
				continue;
			}
			lines.setEnabled(true);
			TextLine m = tlem.layers[i];

			int count = lines.getVisibleCount();
			int size = m.charStates.length;

			// Cell alpha is the charStates value times scale/100, so a state of 200 at scale 50
			// gives 100; cells past the visible count or the state array are left alone.
			for (int k = 0; (k < count) && (k < size); k++) {
				lines.setCellAlpha(k,
						(int) (m.charStates[k] * (scale / 100.0f)));
			}
		}

		// At full scale the lines go back to their laid-out rows, using getFontId() times the line
		// index as the row step below lineOffsetY.
		if (scale >= 100) {
			this.background.setScaleY(100);
			if (this.textLines != null) {
				for (int i = 0; i < 4; i++) {
					if (this.textLines[i] != null) {
						this.textLines[i].setOffset(this.windowX, (this.lineOffsetY)
								+ (this.textLines[i].getFontId() * i));
						this.textLines[i].setScale(scale);
					}
				}
			}
		}else {
			// h is half the height the window loses: windowHeight 112 at scale 50 gives (112 - 56)
			// / 2 = 28.
			int h =
					(windowHeight -
							(int) (windowHeight * scale / 100.0f)) / 2;
			if ((windowHeight - (h * 2)) / 2 > 32) {
			}
			int ofs = (int) (lineOffsetY + h);
			if (this.textLines != null) {
				for (int i = 0; i < 4; i++) {
					if (this.textLines[i] != null) {
						//1つ目
						if (i == 0) {
							this.textLines[i].setOffset(this.windowX, ofs
									+ (this.textLines[i].getFontId() * i));
							//2つ目
						}else if (i == 1) {
							this.textLines[i].setOffset(this.windowX, ofs
									+ (this.textLines[i].getFontId() * i) - (h/2));
							//3つ目以降
						}else{
							this.textLines[i].setOffset(this.windowX, ofs
									+ (this.textLines[i].getFontId() * i) - h);
						}
						this.textLines[i].setScale(scale);
					}
				}
			}
			this.background.setScaleY(scale);
		}
	}

	/** 各テキストDlgのoffset/scale設定用 */
	private void layoutLines(int rate) {
		// 画面サイズを借用
		int sw = EngineCore.viewport.getLogicalWidth(), sh = EngineCore.viewport.getLogicalHeight();

		int cellHeight, fontHeight, temp;

		int top;
		// Rate 0 gives 24-unit rows with fontSize spacing from top 363; any other rate gives
		// 28-unit rows with lineSpacing from 343, so the larger rows make the box start higher.
		if (rate == 0) {
			cellHeight = 24;
			fontHeight = this.fontSize;
			top = 368 - 5;
		}else{
			cellHeight = 28;
			fontHeight = this.lineSpacing;
			top = 368 - 25;
		}
		int height = (sh - top);


		// When the first line already has this row size, nothing is laid out again, so repeated
		// calls only act when the rate changes the row size.
		if ((this.textLines != null)
				&& (this.textLines[0].getFontId() == cellHeight)) {
			return;
		}

		this.windowY = top;

		this.windowX = 0;

		this.windowX += cellHeight;

		// gx is the left margin plus half a row, and the lines get width sw - gx; for 24-unit rows
		// this is 24 and 36.
		int gx = (this.windowX + (cellHeight / 2));
		temp = (int) (cellHeight*0.3f);
		// The first row starts 30% of a row plus 5 below the top: 363 + 7 + 5 = 375 for rate 0,
		// and 343 + 8 + 5 = 356 otherwise.
		this.lineOffsetY = top + temp + 5;

		this.windowHeight = height;
		// 座標とサイズを再設定
		if (this.background != null) {
			this.background.setOffset(0, top);
			this.background.setFrameSize(sw, height);
		}
		if (this.textLines != null) {
			for (int i = 0; i < 4; i++) {
				if (this.textLines[i] != null) {
					this.textLines[i].setLayout(cellHeight, this.windowX,
							this.lineOffsetY + (cellHeight * i), sw - gx, height);
					this.textLines[i].setLineHeight(fontHeight);
					this.textLines[i].setStyle(0);
				}
			}
		}
	}

	/** 全画面ウィンドウ表示可能化 */
	private boolean setupTextWindow() {
		// 深度
		int depth = 0x7ffffff;

		// Reusing the background's buffer size keeps the rebuilt layers at their old depth. This
		// method needs the background and cursor sprite that reset3 creates.
		if (this.background != null) {
			depth = this.background.getBufferSize();
		}

		int width = EngineCore.viewport.getLogicalWidth();
		int height = EngineCore.viewport.getLogicalHeight() - 0;

		this.windowY = 0;
		this.windowX = 26;
		// ここから行を配置していく
		this.lineOffsetY = 26;
		// 各行を宣言
		if (this.textLines == null) {
			this.textLines = new TextArea[4];
		}else {
			for (int i = 0; i < 4; i++) {
				if (this.textLines[i] != null) {
					this.textLines[i].close();
				}
				this.textLines[i] = null;
			}
		}

		for (int i = 0; i < 4; i++) {
			this.textLines[i] = new TextArea(26, this.windowX,
					this.lineOffsetY + (i * 26), width - 26, height, false);
		}

		// 背景初期化なー
		this.background.initSize(width, height, depth);
		this.background.setRgb(0, 0, 0);
		this.background.setAlpha(128);
		this.background.setOffset(0, 0);
		this.background.setEnabled(false);
		this.windowHeight = height;
		this.cursorSprite.setEnabled(false);
		this.centerLines();
		// TextAreaの表示順を更新
		this.onLayerUpdated(depth);

		return true;
	}

	/**
	 * Centers the lines: each row is 26 high plus a 9 gap, 35 in all. With 4 lines on a 480-high
	 * view, cy is (480 - 140) / 2 = 170 and row i is at 196 + 35 * i. cx splits the width left
	 * after whole 26-unit cells and adds 26, so width 800 leaves 20, giving cx 36 and a line width
	 * of 728.
	 */
	private void centerLines() {
		int width = EngineCore.viewport.getLogicalWidth();
		int height = EngineCore.viewport.getLogicalHeight();
		int ofs = height - 0;
		int cx, cy;
		// 表示行数に基づいてセンタリングします
		if (this.textLines != null) {
			int line = 0;
			for (int i = 0; i < 4; i++) {
				if (this.textLines[i] != null) {
					line++;
				}
			}
			// line行からなるテキスト群を画面に対して上下左右中央寄せします
			cy = ((height - (line * 35)) / 2);
			cx =
					(width - ((width / 26) * 26))
							/ 2 + 26;
			int top = cy + 26;
			for (int i = 0; i < 4; i++) {
				if (this.textLines[i] != null) {
					this.textLines[i]
						.setLayout(
								26,
								cx,
								(26 * i)
									+ top + (9 * i),
									width - (cx * 2), ofs
						);
					this.textLines[i].setLineHeight(9);
				}
			}
		}
	}

	/** 枠付きウィンドウ表示可能化 */
	private boolean setupBoxWindow() {
		// Builds the bottom box from cursorStyle, which serves as the row size, left margin and
		// row step. It also picks the top: 368 when it is 0, otherwise 348.
		int depth = 0x7ffffff;

		if (this.background != null) {
			depth = this.background.getBufferSize();
		}

		int width = EngineCore.viewport.getLogicalWidth();
		int height = EngineCore.viewport.getLogicalHeight();
		// 設定値を行の大きさとして使います
		int size = this.theme.cursorStyle;
		int rowHeight, top;
		if (size == 0) {
			rowHeight = this.fontSize;
			top = 368;
		}else{
			rowHeight = this.fontSize;
			top = 348;
		}
		int y2 = (height - top);

		this.windowY = top;
		// 横オフセット用意
		this.windowX = size;
		// A size of 24 with top 348 puts row i at 7 + 348 + 5 + 24 * i, so 360 for the first row.
		this.lineOffsetY = (int) (size * 0.3f) + top + 5;

		// 各行を宣言
		if (this.textLines == null) {
			this.textLines = new TextArea[4];
		}else {
			for (int i = 0; i < 4; i++) {
				if (this.textLines[i] != null) {
					this.textLines[i].close();
				}
				this.textLines[i] = null;
			}
		}

		for (int i = 0; i < 4; i++) {
			this.textLines[i] = new TextArea(size, this.windowX, this.lineOffsetY
					+ (size * i), width - size, y2, false
			);
			this.textLines[i].setLineHeight(rowHeight);
			this.textLines[i].setStyle(0);
		}

		// 背景初期化なー
		this.background.initSize(width, y2, depth);
		this.background.setRgb(
				this.theme.skipState,
				this.theme.stateA,
				this.theme.stateB
		);
		this.background.setAlpha(this.theme.alphaLevel);
		this.background.setOffset(0, top);
		this.background.setEnabled(false);
		this.windowHeight = y2;
		// 次ページアイコンのテクスチャがないなら読み込む
		if (this.cursorTexture == null) {
			this.cursorTexture = new Texture();
			this.cursorTexture.load("sys/KCUR00.png");
		}
		// 次ページアイコンがないなら生成
		if (this.cursorSprite == null) {
			this.cursorSprite = new Sprite();
		}
		this.onLayerUpdated(depth);

		return true;
	}

	/**
	 * Drops every drawable through release() and recreates the background, the cursor sprite and
	 * its texture. The lines stay null until a setup method builds them.
	 */
	private void reset3() {
		this.release();
		this.background = new Sprite();
		this.cursorTexture = new Texture();
		this.cursorTexture.load("sys/KCUR00.png");
		this.cursorSprite = new Sprite();
	}

	/**
	 * The same controller serves as the base class's fade timing and as the source of
	 * getCursorState.
	 */
	@Override
	protected FadeTiming createTiming() {
		if (this.controller == null) {
			this.controller = new WindowController(this);
		}
		return this.controller;
	}

	/** 依存スプライトの深度更新 */
	@Override
	protected void onLayerUpdated(int depth) {
		// The lines sit 2 below the background's depth value and the cursor sits 3 below it,
		// keeping their order fixed.
		if (this.background != null) {
			this.background.setBufferSize(depth);
		}
		if (this.textLines != null) {
			for (int i = 0; i < 4; i++) {
				if (this.textLines[i] != null) {
					this.textLines[i].setBufferSize(depth - 2);
				}
			}
		}
		if (this.cursorSprite != null) {
			this.cursorSprite.setBufferSize(depth - 3);
		}
	}

	/**
	 * Does nothing until show() has built the background and lines. A zero or negative alpha hides
	 * everything; otherwise alpha is clamped to 0..1 and scales the backdrop, cells and cursor.
	 */
	@Override
	protected void onStateUpdated(TextLayerGroup tlem) {
		if ((this.background == null) || (this.textLines == null)) {
			return;
		}

		int[] color;
		if (this.theme.flagFour && tlem.active) {
			color = SaveData.COLOR_ORANGE;
		}else {
			color = SaveData.COLOR_WHITE;
		}

		if (tlem.alpha <= 0) {
			for (int i = 0; i < 4; i++) {
				if (this.textLines[i] != null) {
					this.textLines[i].setEnabled(false);
				}
			}
			this.background.setEnabled(false);
			this.cursorSprite.setEnabled(false);
			return;
		}

		float a = tlem.alpha;
		if (a > 1.0) {
			a = 1.0f;
		}
		if (a < 0) {
			a = 0;
		}


		// Only the box layout follows tlem.step through layoutLines; the full-screen layout stays
		// as setup left it.
		if (windowType == 0) {
			this.layoutLines(tlem.step);
		}

		this.background.setEnabled(true);
		// 背景色を設定
		if (this.windowType == 0) {
			this.background
			.setAlpha((int) (this.theme.alphaLevel * a));
			this.background.setRgb(
					this.theme.skipState,
					this.theme.stateA,
					this.theme.stateB
			);
		}else if (this.windowType == 1) {
			this.background.setRgb(0, 0, 0);
			this.background.setAlpha(128);
		}
		for (int i = 0; i < 4; i++) {
			if (this.textLines[i] == null) {
				continue;
			}

			this.textLines[i].setEnabled(true);
			TextLine m = tlem.layers[i];

			int count = this.textLines[i].getVisibleCount();
			int size = m.charStates.length;

			for (int k = 0; (k < count) && (k < size); k++) {
				this.textLines[i].setCellAlpha(k,
						(int) (m.charStates[k] * a));
			}

			this.textLines[i].setColor(color[0], color[1], color[2]);
			this.textLines[i]
					.setSecondaryColor(color[0], color[1], color[2]);

			this.textLines[i].setDrawLength(m.revealedCount);
			// A nonzero revealStart sets where the highlight starts. Its color follows flagFour
			// alone, without the active check used for the main color.
			if (tlem.layers[i].revealStart != 0) {
				int[] highlight;
				if (this.theme.flagFour) {
					highlight = SaveData.COLOR_ORANGE;
				}else {
					highlight = SaveData.COLOR_WHITE;
				}

				this.textLines[i].setSecondaryColor(highlight[0], highlight[1], highlight[2]);

				this.textLines[i].setHighlight(tlem.layers[i].revealStart);
			}
		}

		if (this.cursorSprite != null) {
			// The cursor shows only when the group reports a change and the window is neither
			// paused nor instant.
			if (!tlem.changed || this.paused || this.instant) {
				this.cursorSprite.setEnabled(false);
			}else {
				this.cursorSprite.setAlpha((int) (255 * a));

				// tick % 22 divided by 3 picks one of frames 0 to 7, each 40 wide: tick 47 gives
				// 3, then frame 1, then clip x 40.
				int tt = tlem.tick % 22;

				if (tt != 0) {
					tt = (int) (tt / 3);
				}
				this.cursorSprite.setClip(tt * 40, 0, 40, 40);

				this.cursorSprite.setEnabled(true);
			}
		}

		// With cursor state 0 the whole window also scales with a, so a of 0.5 gives scale 50 in
		// updateLines; otherwise only the backdrop alpha follows a.
		if (this.controller.getCursorState() == 0) {
			this.updateLines(tlem, (int) (100 * a));
		}else {
			this.background.setAlpha((int) (a * this.theme.alphaLevel));
		}
		this.background.setSize(tlem.offsetX, tlem.offsetY);
		if (this.textLines != null) {
			for (int i = 0; i < 4; i++) {
				if (this.textLines[i] != null) {
					this.textLines[i].setOrigin(tlem.offsetX, tlem.offsetY);
				}
			}
		}
	}

	/**
	 * A started layer adds its annotation from startIndex on. The text is appended when the line
	 * has no limit; otherwise it replaces the line, prefixed with the base text. Clearing started
	 * and startIndex makes later calls set text plus annotation whole.
	 */
	@Override
	protected void onLayerVisibility(boolean[] avail, TextLayerGroup tlm) {
		for (int i = 0; i < 4; i++) {
			if (avail[i]) {
				if (tlm.layers[i].started) {
					if (this.textLines[i].getLineLimit() <= 0) {
						this.textLines[i].appendText(tlm.layers[i].annotation
								.substring(tlm.layers[i].startIndex));
					}else {
						this.textLines[i].replaceText(
								tlm.layers[i].text

								+ tlm.layers[i].annotation
								.substring(tlm.layers[i].startIndex)
						);
					}
					tlm.layers[i].started = false;
					tlm.layers[i].startIndex = 0;
				}else {
					this.textLines[i].setText(tlm.layers[i].text

							+ tlm.layers[i].annotation
					);
				}
			}
		}
	}

	/**
	 * Returns 0 for an index outside 0..3 or a line not yet built.
	 */
	@Override
	protected int computeLength(int i) {
		if ((i < 0) || (i >= 4) || (this.textLines == null)
				|| (this.textLines[i] == null)) {
			return 0;
		}
		return textLines[i].getVisibleCount();
	}

	/**
	 * True only when all four lines report ready; the loop does not stop at the first line that is
	 * not ready.
	 */
	@Override
	public boolean canAdvance() {
		boolean ret = true;
		if (textLines != null) {
			for (int i = 0; i < 4; i++) {
				if (!textLines[i].isReady()) {
					ret = false;
				}
				if (EngineCore.debugMode) {
				}
			}
		}
		return ret;
	}

	/**
	 * Layer 0 or 1 rebuilds the window only when the type changes. The log shows old → new because
	 * windowType is assigned afterwards. Any other value is only stored.
	 */
	@Override
	public boolean acceptsLayer(int layer) {
		controller.setMode(layer);
		if ((this.windowType != 0) && (layer == 0)) {
			if (this.setupBoxWindow()) {
				LogUtil.info("WindowType 変更 " + this.windowType + " → " + layer);
			}
		}else if ((this.windowType != 1) && (layer == 1)) {
			if (this.setupTextWindow()) {
				LogUtil.info("WindowType 変更 " + this.windowType + " → " + layer);
			}
		}
		this.windowType = layer;
		return true;
	}

	/** ウィンドウを開きます。 */
	public boolean show() {
		boolean ref = false;
		// テクスチャ類も再読み込み
		this.reset3();
		// Any windowType other than 0 or 1 leaves the window unbuilt and returns false.
		switch (this.windowType) {
		case 0:
			ref =
					this.setupBoxWindow();
			break;
		case 1:
			ref = this.setupTextWindow();
			break;
		default:
			break;
		}

		return ref;
	}

	/**
	 * Returns false until the cursor texture is ready, so it can be called again. Once ready, it
	 * sets a hidden 40x40 frame at (753, 440) pivoting on its center, then applies the rate 0
	 * layout.
	 */
	public boolean updateCursor() {
		boolean ref = false;
		if (this.cursorTexture.isReady()) {
			this.cursorSprite.initTexture(this.cursorTexture,
					0x7ffffff);
			this.cursorSprite.setClip(0, 0, 40, 40);
			this.cursorSprite.setFrameSize(40, 40);

			this.cursorSprite.setOffset(753, 440);

			this.cursorSprite.setAlpha(0);

			this.cursorSprite.setPivot(20, 20);
			this.layoutLines(0);
			ref = true;
		}
		return ref;
	}

	/** 領域を解放する */
	public void release() {
		// Each member is null-checked before closing, so this can run on a window that is partly
		// built or already released.
		if (this.textLines != null) {
			for (int i = 0, l = this.textLines.length; i < l; i++) {
				if (this.textLines[i] != null) {
					this.textLines[i].close();
				}
				this.textLines[i] = null;
			}
		}
		this.textLines = null;

		if (this.background != null) {
			this.background.close();
		}
		this.background = null;

		if (this.cursorSprite != null) {
			this.cursorSprite.close();
		}
		this.cursorSprite = null;

		if (this.cursorTexture != null) {
			this.cursorTexture.release();
		}
		this.cursorTexture = null;

		if (this.frameTexture != null) {
			this.frameTexture.release();
		}
		this.frameTexture = null;
	}

}
