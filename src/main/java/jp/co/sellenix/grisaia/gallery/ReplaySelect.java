/*
 * Runs the scene-replay picker as a frame-driven scene: execute loads textures into a
 * ResourcePool, unlocks replay labels from save-data slots, and shows a completion percentage. It
 * then steps a SelectState machine through a fade-in, a 2×3 character grid and paged scene labels.
 * It hands the chosen script path and scene id back to the parent TitleTask, or returns it to the
 * title. Page, focus and character are kept in the TitleTask between visits so a return from a
 * replay (FROM_ADV) reopens the same page. getInstance must run before any sprite setup, and
 * release is called on every exit path.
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
import jp.co.sellenix.androidlib.util.LogUtil;
import jp.co.sellenix.grisaia.billing.ResourcePool;
import jp.co.sellenix.grisaia.paging.ToggleItem;

public class ReplaySelect extends BaseScene implements BackAction {
//	シーン回想選択

	boolean selectPending;
	PageScrollHandler scrollView;
	/**
	 * Set by onBack and checked by CHARA_SEL and SCENE_SEL like the secondary key; each state
	 * entry clears it so an earlier press is not acted on twice.
	 */
	public boolean backRequested;
	FocusNavigator selector;
	/**
	 * Whole percent from 0 to 100 written by computeCompletion; execute draws its digits through
	 * digitAt.
	 */
	int completionPercent;

	/* 親として参照しているタスク */
	TitleTask gameState;

	/* 回想選択で使用するゲーム進行シーン */
	public static final String[] sceneFiles = new String[]{
		"scr/scene_replay_yumiko.psb",
		"scr/scene_replay_amane.psb",
		"scr/scene_replay_michiru.psb",
		"scr/scene_replay_makina.psb",
		"scr/scene_replay_sachi.psb",
		"scr/scene_replay_etc.psb"
		};
	
	private SelectState state;	// 回想選択用ステートマシン用

	private final boolean locked = false;
	private PushableTextureSprite[] labelViews;
	private boolean[] textureLoaded;

	/**
	 * Ids that scrollView.update and the selector report for the page arrows; SCENE_SEL compares
	 * focused indices against these before treating 0–11 as label slots.
	 */
	final int leftKey = FocusNavigator.GROUP_A_ID;
	final int rightKey = FocusNavigator.GROUP_B_ID;

	/**
	 * One row per character in charaIndex order; loadCharaPage only uses entry 0 of each row, and
	 * its code doubles as the index into resources.textures and textureLoaded.
	 */
	private final LabelEntry[][] charaLabelImages = new LabelEntry[][] {
		{ new LabelEntry(SelectLabelId.LABEL_YUMIKO.ordinal(), "SCN_PT0.png") },
		{ new LabelEntry(SelectLabelId.LABEL_AMANE.ordinal(), "SCN_PT1.png") },
		{ new LabelEntry(SelectLabelId.LABEL_MICHIRU.ordinal(), "SCN_PT2.png") },
		{ new LabelEntry(SelectLabelId.LABEL_MAKINA.ordinal(), "SCN_PT3.png") },
		{ new LabelEntry(SelectLabelId.LABEL_SACHI.ordinal(), "SCN_PT4.png") },
		{ new LabelEntry(SelectLabelId.LABEL_ETC.ordinal(), "SCN_PT5.png") },
	};

	ResourcePool resources = null;
	/**
	 * Picks the row of charaLabels, charaLabelImages and sceneFiles; it is also stored in
	 * gameState.lastKey so the next visit starts on the same character.
	 */
	int charaIndex;
	/**
	 * Passed to gameState.setSceneId when a scene is chosen; zero keeps a pending selection from
	 * starting.
	 */
	int selectedScene;
	
	public ReplaySelect(BaseScene parent) {
		super(parent);
		// A parent that is not a TitleTask leaves gameState null, and every later read guards
		// against that.
		gameState = (parent instanceof TitleTask) ? (TitleTask)parent : null;
		selector = new FocusNavigator();
	}

	/**
	 * Returns the decimal digit pos places from the right, or -1 when val is negative or has too
	 * few digits. For example, val 57 gives 7 at pos 0, 5 at pos 1 and -1 at pos 2.
	 */
	public int digitAt(int val, int pos) {
		int result = -1;
		if (val >= 0) {
			String num = String.valueOf(val);
			int length = num.length();
			if (length > pos && 0 <= pos) {
				result = num.charAt(length - 1 - pos) - '0';
			}
		}
		return result;
	}

	/**
	 * Builds the paged label buttons for charaIndex, with 12 per page. Returns false, leaving the
	 * previous pages in place, if the scene stops while a label texture loads. A texture is loaded
	 * once per scene instance and remembered in textureLoaded.
	 */
	private boolean loadCharaPage(int parentLayer) {
		// Twelve labels fill one page: two columns of six, matching thumbPositions.
		int maxPerPage = 12;
		LogUtil.info("charaIndex = " + charaIndex);
		for (LabelEntry entry : charaLabelImages[charaIndex]) {
			// Textures already loaded in this instance are reused when the player comes back to
			// the same character.
			if (!textureLoaded[entry.code]) {
				new Texture().release();
				resources.textures[entry.code].load("syscg/" + entry.label);
				if (!waitUntilLoaded(resources.textures[entry.code])) {
					return false;
				}
				textureLoaded[entry.code] = true;
			}
		}

		scrollView.clear();

	    // Ceiling division over the full label list, used only for the page-count digits; for 25
	    // labels, 25/12 = 2 plus 1 for the remainder, giving 3.
	    int maxPageNum = charaLabels[charaIndex].length / maxPerPage + ((charaLabels[charaIndex].length % maxPerPage != 0)?1:0);
		scrollView.initDigits(
			maxPageNum,
			resources.textures[SelectLabelId.CHARA_SELECT.ordinal()],
			parentLayer,
			new IntRect(58+300, 440, 28, 40),
			new IntRect(0, 0, 28, 40));

		ToggleItem[] labels = charaLabels[charaIndex];
		int labelNum = labels.length;
		
		//charaIndex 4 のみ最後のラベルを除くためボタン数を１減らす
		if(charaIndex == 4) {
			// With 33 labels, character 4 gets 32 buttons.
			labelNum = labels.length - 1;
		}

		// 既存のモノがあれば開放
		if (labelViews != null) {
			for (PushableTextureSprite view : labelViews) {
				view.reset();
			}
		}
		
		// Indices match labelCount, which runs in step with i, so button n is the n-th label.
		labelViews = new PushableTextureSprite[labelNum];
		int labelCount = 0;
		LogUtil.info("l = " + labelNum);

		for (int i = 0; i < labelNum; i++) {
			// Position repeats every 12 labels, so each page reuses the same slots and only its
			// page offset differs.
			int labelX = thumbPositions[i % maxPerPage].x;
			int labelY = thumbPositions[i % maxPerPage].y;
			// Label i is cut from a 319×44 strip at row i*44 of the character's label texture; a
			// locked label uses the same row of the "not open" texture.
			PlacedRect rect = new PlacedRect(labelX, labelY, 0, 0+i*44, 319, 44);
			LabelEntry entry = charaLabelImages[charaIndex][0];
			if(labels[i].isEnabled()){
				labelViews[labelCount] = new PushableTextureSprite(this, labelCount, parentLayer, resources.textures[entry.code], labels[i], rect);
			}else{
				labelViews[labelCount] = new PushableTextureSprite(this, labelCount, parentLayer, resources.textures[SelectLabelId.LABEL_NOTOPEN.ordinal()], labels[i], rect);
			}
			labelCount++;
		}

	    // Pages are split from labelNum after the character-4 reduction, so this may differ from
	    // maxPageNum.
	    int allPageNum = labelNum / maxPerPage + ((labelNum % maxPerPage != 0)?1:0);
		LogUtil.info("allPageNum = " + allPageNum + "labelNum = " + labelNum);
		int start = 0;
		for (int i = 0; i < allPageNum; i++) {
			int len;
			// Every page gets 12 labels except a final short one; with 25 labels the passes give
			// 12, 12 and then 1, since labelNum drops to 13 and then to 1.
			if (labelNum < maxPerPage) {
				len = labelNum % maxPerPage;
			} else {
				len = maxPerPage;
			}
			// Each page starts 800 units further than the previous one.
			scrollView.addPage(labelViews, start, len, i * 800);
			start += maxPerPage;
			labelNum -= maxPerPage;
			LogUtil.info("len = " + labelNum + ", num = " + len);
		}

		int selectLabelId = SelectLabelId.CHARA_SELECT.ordinal();
		scrollView.initLeftArrow(
			   resources.textures[selectLabelId],
			   new Point(20, 220),
			   new IntRect(88, 0, 40, 40),
			   new IntRect(88, 80, 40, 40),
			   parentLayer - 1,
			   leftKey);
		scrollView.initRightArrow(
			   resources.textures[selectLabelId],
			   new Point(740, 220),
			   new IntRect(88, 40, 40, 40),
			   new IntRect(88, 120, 40, 40),
			   parentLayer - 1,
			   rightKey);

		scrollView.draw();
		// Page and focus for this character are restored from what SCENE_SEL stored on backing
		// out, or on choosing a scene.
		int page = (gameState != null) ? gameState.extraFlags[charaIndex] : 0;
		// On a first visit both stored values are whatever the TitleTask holds for this character,
		// and with no parent the page is 0.
		scrollView.setCurrentPage(page);
		if (gameState != null) {
			selector.setDefaultIndex(gameState.itemFlags[charaIndex]);
		}
		selector.setFocusedId(-1);			// とりあえず初期選択しない
		scrollView.setCurrentPageActive(true);
		scrollView.setCurrentPageActive(true);
		setCharaVisible(false);

		return true;
	}

	static int cellWidth = 266;
	static int cellHeight = 240;

	/**
	 * Only the last four numbers are read here: neighbor indices in the order addItem takes them.
	 * Cell 0 links to 3 above and below, to 2 on the left and to 1 on the right, so movement wraps
	 * within the 2×3 grid. Item positions come from charaRects, not from these cell sizes.
	 */
	private static final FocusCell[] slotLayouts = new FocusCell[] {
		new FocusCell(0, 0, cellWidth, cellHeight, 3, 3, 2, 1),
		new FocusCell(cellWidth, 0, cellWidth, cellHeight, 4, 4, 0, 2),
		new FocusCell(cellWidth * 2, 0, cellWidth, cellHeight, 5, 5, 1, 0),
		new FocusCell(0, cellHeight, cellWidth, cellHeight, 0, 0, 5, 4),
		new FocusCell(cellWidth, cellHeight, cellWidth, cellHeight, 1, 1, 3, 5),
		new FocusCell(cellWidth * 2, cellHeight, cellWidth, cellHeight, 2, 2, 4, 3),
	};

	/**
	 * Each entry holds a screen position and a 240×144 clip in the character-select texture, the
	 * same size as the cursor; the order matches charaLabels and sceneFiles.
	 */
	private static final PlacedRect[] charaRects = new PlacedRect[] {
		new PlacedRect(20, 94, 130, 200, 240, 144),
		new PlacedRect(280, 94, 372, 200, 240, 144),
		new PlacedRect(540, 94, 614, 200, 240, 144),
		new PlacedRect(20, 270, 130, 346, 240, 144),
		new PlacedRect(280, 270, 372, 346, 240, 144),
		new PlacedRect(540, 270, 614, 346, 240, 144),
	};

	/**
	 * Switches from the scene pages back to the character grid by rebuilding the selector's six
	 * items, hiding and clearing the pages, and restoring focus to gameState.lastKey.
	 */
	private boolean resetSelector() {
		selector.reset();
		for (int i = 0; i < slotLayouts.length; i++) {
			FocusCell layout = slotLayouts[i];
			PlacedRect rect = charaRects[i];
			selector.addItem(rect.left, rect.top, rect.bounds.right, rect.bounds.bottom, layout.up, layout.down, layout.left, layout.right);
		}
		setCharaVisible(true);
		scrollView.setCurrentPageActive(false);
		scrollView.clear();
		selector.setFocusedId(-1);
		if (gameState != null) {
			selector.setDefaultIndex(gameState.lastKey);
		}
		return true;
	}

	/**
	 * Sets up the six character tiles and the heading sprite, but leaves them disabled;
	 * setCharaVisible turns them on.
	 */
	void applyCharaAlpha(int parentLayer) {
		int labelId = SelectLabelId.CHARA_SELECT.ordinal();
		for (int i = 0; i < charaRects.length; i++) {
			Texture texture = resources.textures[labelId];
			Sprite drawable = resources.drawables[SelectSpriteId.CHARA_SELECT.ordinal() + i];
			PlacedRect rect = charaRects[i];
			drawable.initTexture(texture, parentLayer);
			drawable.setOffset(rect.left, rect.top);
			drawable.setClip(rect.bounds);
			drawable.setAlpha(255);
			drawable.setEnabled(false);
		}

		// 「キャラクター選択」画像
		{
			Sprite drawable = resources.drawables[SelectSpriteId.CHARACTERS.ordinal()];
			drawable.initTexture(resources.textures[labelId], parentLayer);
			drawable.setOffset(324, 54);
			drawable.setClip(492, 2, 152, 30);
			drawable.setAlpha(255);
			drawable.setEnabled(false);
		}
	}

	/**
	 * The count of 6 matches charaRects and the sprite ids that follow CHARA_SELECT.
	 */
	void setCharaVisible(boolean visible) {
		for (int i = 0; i < 6; i++) {
			resources.drawables[SelectSpriteId.CHARA_SELECT.ordinal() + i].setEnabled(visible);
		}
		resources.drawables[SelectSpriteId.CHARACTERS.ordinal()].setEnabled(visible);
	}

	/**
	 * Allocates the pool and loads the background, selection and "not open" textures. Each load
	 * starts only after the previous one succeeded. Returns false if any fails, and execute then
	 * only releases.
	 */
	public boolean getInstance() {
		boolean result = false;
		if (resources == null) {
			resources = new ResourcePool(SelectSpriteId.MAX.ordinal(), SelectLabelId.MAX.ordinal());
		}
		resources.allocate();

		textureLoaded = new boolean[SelectLabelId.MAX.ordinal()];
		// Recreated on every call, so a new instance loads each character texture again.
		for (int i = 0; i < textureLoaded.length; i++) textureLoaded[i] = false;

		scrollView = new PageScrollHandler(this);
		scrollView.setScrollable(false);
		scrollView.setCircular(true);

		if (selector == null) {
			selector = new FocusNavigator();
		}

		System.gc();

		Texture workBg = resources.textures[SelectLabelId.BG.ordinal()];
		Texture workSelect = resources.textures[SelectLabelId.CHARA_SELECT.ordinal()];
		Texture workLabel = resources.textures[SelectLabelId.LABEL_NOTOPEN.ordinal()];

		workBg.load("syscg/EXM_BG.png");
		if (waitUntilLoaded(workBg)) {
			workSelect.load("syscg/EXM_PT00.png");
			if (waitUntilLoaded(workSelect)) {
				workLabel.load("syscg/SCN_ON.png");
				if (waitUntilLoaded(workLabel)) {
					charaIndex = 0;
					if (gameState != null) {
						// The same lastKey also seeds the selector default in resetSelector.
						charaIndex = gameState.lastKey;
					}
					result = true;
				}
			}
		}
		
		return result;
	}

	/**
	 * Pairs with addNode in execute. Fields are nulled so a repeated call does nothing more.
	 */
	public void release() {
		if (resources != null) {
			resources.release();
			resources = null;
		}
		if (selector != null) {
			selector.reset();
			selector = null;
		}
		if (scrollView != null) {
			scrollView.clear();
			scrollView = null;
		}
		gameState = null;
		removeNode(this);
	}

	/** シーン回想ラベル */
	private static ToggleItem[][] charaLabels = new ToggleItem[][]
	{
		{	//ゆみ子
			new ToggleItem(1, false),
			new ToggleItem(2, false),
			new ToggleItem(3, false),
			new ToggleItem(4, false),
			new ToggleItem(5, false),
			new ToggleItem(6, false),
			new ToggleItem(7, false),
			new ToggleItem(8, false),
			new ToggleItem(9, false),
			new ToggleItem(10, false),
			new ToggleItem(11, false),
			new ToggleItem(12, false),
			new ToggleItem(13, false)
		},
		{	//天音
			new ToggleItem(1, false),
			new ToggleItem(2, false),
			new ToggleItem(3, false),
			new ToggleItem(4, false),
			new ToggleItem(5, false),
			new ToggleItem(6, false),
			new ToggleItem(7, false),
			new ToggleItem(8, false),
			new ToggleItem(9, false),
			new ToggleItem(10, false),
			new ToggleItem(11, false),
			new ToggleItem(12, false),
			new ToggleItem(13, false),
			new ToggleItem(14, false),
			new ToggleItem(15, false),
			new ToggleItem(16, false),
			new ToggleItem(17, false),
			new ToggleItem(18, false),
			new ToggleItem(19, false),
			new ToggleItem(20, false),
			new ToggleItem(21, false),
			new ToggleItem(22, false),
			new ToggleItem(23, false),
			new ToggleItem(24, false),
			new ToggleItem(25, false),
		},
		{	//美智留
			new ToggleItem(1, false),
			new ToggleItem(2, false),
			new ToggleItem(3, false),
			new ToggleItem(4, false),
			new ToggleItem(5, false),
			new ToggleItem(6, false),
			new ToggleItem(7, false),
			new ToggleItem(8, false),
			new ToggleItem(9, false),
			new ToggleItem(10, false),
			new ToggleItem(11, false),
			new ToggleItem(12, false),
			new ToggleItem(13, false),
			new ToggleItem(14, false),
			new ToggleItem(15, false),
			new ToggleItem(16, false),
			new ToggleItem(17, false),
			new ToggleItem(18, false),
			new ToggleItem(19, false),
			new ToggleItem(20, false),
			new ToggleItem(21, false),
			new ToggleItem(22, false),
			new ToggleItem(23, false),
			new ToggleItem(24, false),
			new ToggleItem(25, false),
		},
		{	//まきな
			new ToggleItem(1, false),
			new ToggleItem(2, false),
			new ToggleItem(3, false),
			new ToggleItem(4, false),
			new ToggleItem(5, false),
			new ToggleItem(6, false),
			new ToggleItem(7, false),
			new ToggleItem(8, false),
			new ToggleItem(9, false),
			new ToggleItem(10, false),
			new ToggleItem(11, false),
			new ToggleItem(12, false),
			new ToggleItem(13, false),
			new ToggleItem(14, false),
			new ToggleItem(15, false),
			new ToggleItem(16, false),
			new ToggleItem(17, false),
			new ToggleItem(18, false),
			new ToggleItem(19, false),
			new ToggleItem(20, false),
			new ToggleItem(21, false),
		},
		{	//さち
			new ToggleItem(1, false),
			new ToggleItem(2, false),
			new ToggleItem(3, false),
			new ToggleItem(4, false),
			new ToggleItem(5, false),
			new ToggleItem(6, false),
			new ToggleItem(7, false),
			new ToggleItem(8, false),
			new ToggleItem(9, false),
			new ToggleItem(10, false),
			new ToggleItem(11, false),
			new ToggleItem(12, false),
			new ToggleItem(13, false),
			new ToggleItem(14, false),
			new ToggleItem(15, false),
			new ToggleItem(16, false),
			new ToggleItem(17, false),
			new ToggleItem(18, false),
			new ToggleItem(19, false),
			new ToggleItem(20, false),
			new ToggleItem(21, false),
			new ToggleItem(22, false),
			new ToggleItem(23, false),
			new ToggleItem(24, false),
			new ToggleItem(25, false),
			new ToggleItem(26, false),
			new ToggleItem(27, false),
			new ToggleItem(28, false),
			new ToggleItem(29, false),
			new ToggleItem(30, false),
			new ToggleItem(31, false),
			new ToggleItem(32, false),
			new ToggleItem(33, false)
		},
		{	//その他
			new ToggleItem(1, false),
			new ToggleItem(2, false),
			new ToggleItem(3, false),
			new ToggleItem(6, false),
			new ToggleItem(4, false),
			new ToggleItem(5, false),
			new ToggleItem(7, false),
			new ToggleItem(8, false),
			new ToggleItem(9, false),
			new ToggleItem(10, false),
			new ToggleItem(11, false),
			new ToggleItem(12, false),
			new ToggleItem(13, false),
			new ToggleItem(14, false),
			new ToggleItem(15, false),
			new ToggleItem(16, false),
			new ToggleItem(17, false),
			new ToggleItem(18, false),
			new ToggleItem(19, false),
			new ToggleItem(20, false),
			new ToggleItem(21, false),
			new ToggleItem(22, false),
			new ToggleItem(23, false),
			new ToggleItem(24, false),
			new ToggleItem(25, false),
			new ToggleItem(26, false),
			new ToggleItem(27, false),
			new ToggleItem(28, false),
			new ToggleItem(29, false),
			new ToggleItem(30, false),
			new ToggleItem(31, false),
			new ToggleItem(32, false),
			new ToggleItem(33, false),
			new ToggleItem(34, false),
			new ToggleItem(35, false),
			new ToggleItem(36, false),
			new ToggleItem(37, false),
			new ToggleItem(38, false),
			new ToggleItem(39, false),
			new ToggleItem(40, false),
			new ToggleItem(41, false),
			new ToggleItem(42, false),
			new ToggleItem(43, false),
			new ToggleItem(44, false),
			new ToggleItem(45, false),
			new ToggleItem(46, false),
			new ToggleItem(47, false),
			new ToggleItem(48, false),
			new ToggleItem(49, false),
			new ToggleItem(50, false),
			new ToggleItem(51, false),
			new ToggleItem(52, false),
			new ToggleItem(53, false),
			new ToggleItem(54, false),
            new ToggleItem(55, false)
		}
	};

	/**
	 * The 12 slot origins for loadCharaPage: x 76 for slots 0–5 and x 412 for slots 6–11, rows 60
	 * apart. SCENE_SEL also places the label cursor with them.
	 */
	final Point[] thumbPositions = new Point[] {
		new Point(76, 74),
		new Point(76, 134),
		new Point(76, 194),
		new Point(76, 254),
		new Point(76, 314),
		new Point(76, 374),
		new Point(412, 74),
		new Point(412, 134),
		new Point(412, 194),
		new Point(412, 254),
		new Point(412, 314),
		new Point(412, 374),
	};

	// 完成率を算出する
	private void computeCompletion() {
		// 解除済みラベルの集計をとる
		int num = 0;
		int all = 0;
		for(int i = 0; i < charaLabels.length; i++) {
			for(int j =0; j < charaLabels[i].length; j++, all++) {
				if(charaLabels[i][j].isEnabled()) {
					num++;
				}
			}
		}
		// Truncates, so only all labels give 100. Across the 172 labels, 171 enabled gives 99.4,
		// stored as 99.
		completionPercent = (int)((float)num / (float)all * 100.0f);
		// Keeps any progress from showing 0%: one label out of 172 is 0.58, stored as 0, then
		// raised to 1.
		if( num != 0 && completionPercent == 0){
			completionPercent = 1;
		}
		LogUtil.debug(completionPercent + "% Num:" + num + "/ All:" + all );
	}

	@Override
	protected void execute() {
		int result = 0;
		if (getInstance()) {
			// Each layer is offset from the scene's own layer; the mask takes the furthest offset,
			// 10 below parentLayer.
			int parentLayer = this.getLayer() - 1;
			int bgLayer = parentLayer - 1;
			int uiLayer = parentLayer - 2;
			int labelLayer = parentLayer - 3;
			int cursorLayer = parentLayer - 4;
			int maskLayer = parentLayer - 10;
			boolean running = true;

			Texture workBg = resources.textures[SelectLabelId.BG.ordinal()];
			Texture workLabels = resources.textures[SelectLabelId.CHARA_SELECT.ordinal()];

			Sprite mask = resources.drawables[SelectSpriteId.MASK.ordinal()];
			Sprite bg = resources.drawables[SelectSpriteId.BG.ordinal()];
			Sprite title = resources.drawables[SelectSpriteId.TITLE.ordinal()];
			Sprite complete = resources.drawables[SelectSpriteId.COMPLETE.ordinal()];

			Sprite cursorSelect = resources.drawables[SelectSpriteId.CURSOL.ordinal()];
			Sprite cursorLabel = resources.drawables[SelectSpriteId.CURSOLLABEL.ordinal()];

			// Full-screen black quad; fades in LOAD and FROM_ADV and fades back out after the
			// loop.
			mask.initSize(EngineCore.viewport.getLogicalWidth(), EngineCore.viewport.getLogicalHeight(), maskLayer);
			mask.setOffset(0, 0);
			mask.setAlpha(255);
			mask.setRgb(0, 0, 0);
			mask.setEnabled(true);

			// 画象の設定
			// 背景
			bg.initTexture(workBg, bgLayer);
			bg.setOffset(0, 0);
			bg.setFrameSize(workBg.getWidth(), workBg.getHeight());
			bg.setAlpha(255);
			bg.setEnabled(true);

			// タイトル
			title.initTexture(workLabels, labelLayer);
			title.setOffset(0, 2);
			title.setClip(130,50, 360, 48);
			title.setAlpha(255);
			title.setEnabled(true);
			
			// 完成度
			complete.initTexture(workLabels, labelLayer);
			complete.setOffset(585+1, 10+2);
			complete.setClip(646, 2, 180, 28);
			complete.setAlpha(255);
			complete.setEnabled(true);

			// 選択ラインの設定
			cursorSelect.initSize(240,144,cursorLayer);
			// Additive white at alpha 96 brightens the tile under it; CHARA_SEL moves it and
			// CHARA_SEL_EFFECT blinks it.
			cursorSelect.setBlendMode(BlendMode.Add);
			cursorSelect.setRgb(255, 255, 255);
			cursorSelect.setAlpha(96);
			cursorSelect.setEnabled(false);
			
			cursorLabel.initTexture(resources.textures[SelectLabelId.LABEL_NOTOPEN.ordinal()], cursorLayer);
			cursorLabel.setBlendMode(BlendMode.Add);
			cursorLabel.setRgb(255, 255, 255);
			cursorLabel.setOffset(0, 0);
			cursorLabel.setClip(0, 48, 320, 48);
			cursorLabel.setAlpha(96);
			cursorLabel.setEnabled(false);

			// キャラクタの設定
			applyCharaAlpha(uiLayer);
			setCharaVisible(true);

			boolean resultDebug = EngineCore.debugMode;
			//シーンチェック
			int charaQuest[] = {
				711,
				712,
				713,
				714,
				715,
				710
			};
			
			// For characters other than 4, the label index at this count is skipped while
			// unlocking and kept for the bad-end slot below. For character 0 with a count of 12,
			// steps 0–9 open labels 0–9 and steps 10–11 open labels 11–12, so label 10 is left
			// alone.
			int charaLabelNum[] = {
				10,
				20 + 4,
				20 + 4,
				18 + 1,
				24 + 7,
				32 + 23
			};

			// セーブデータの進行数に応じてラベルを解除する
			for(int i = 0; i < charaQuest.length; i++) {
				int count = 0;
				// The count read from the save slot decides how many labels of this character
				// open, in table order.
				count = SysSaveData.getInstance().slots[charaQuest[i]];

				LogUtil.info("Index["+i+":"+count+"]");
				// For character 4, steps 3 and 4 both open label 3, and later steps open j-1. A
				// count of 32 opens labels 0–30, the count==32 check adds label 32, and label 31
				// is left to the bad-end slot.
				if(i == 4) {
					// chara5だけ タイプが違うので特殊(空白）
					for(int j = 0; j < count; j++) {
						if(j < 4) {
							// こちらは４まで
							LogUtil.info("open Index["+i+":"+j+"]");
							charaLabels[i][j + 0].enable();
						} else {
							// ４以降はひとずれる
							LogUtil.info("open Index["+i+":"+j+"]");
							charaLabels[i][j - 1].enable();
						}
					}
					// 最後のシーン
					if(count == 32) {
						charaLabels[i][32].enable();
					}
				} else {
					int space = 0;
					for(int j = 0; j < count; j++) {
						LogUtil.info("open Index["+i+":"+j+"]");
						if(charaLabelNum[i] <= j) {
							space = 1;
						}
						charaLabels[i][j + space].enable();
					}
				}
			}
			
			// ゆみ子のバッドエンド
			if(SysSaveData.getInstance().slots[716] > 0){
				// charaLabels is static, so enabled states outlive this scene instance; these five
				// bad-end entries are the only ones execute ever disables.
				charaLabels[0][10].enable();
			}else{
				charaLabels[0][10].disable();
			}
			// 天音のバッドエンド
			if(SysSaveData.getInstance().slots[717] > 0){
				charaLabels[1][24].enable();
			}else{
				charaLabels[1][24].disable();
			}
			// 美智留のバッドエンド
			if(SysSaveData.getInstance().slots[718] > 0){
				charaLabels[2][24].enable();
			}else{
				charaLabels[2][24].disable();
			}
			// まきなのバッドエンド
			if(SysSaveData.getInstance().slots[719] > 0){
				charaLabels[3][19].enable();
			}else{
				charaLabels[3][19].disable();
			}
			// さちのバッドエンド
			if(SysSaveData.getInstance().slots[720] > 0){
				charaLabels[4][31].enable();
			}else{
				charaLabels[4][31].disable();
			}
			for( int i = 0; i < 5; i++){
				LogUtil.info("BadFlag["+i+": " + SysSaveData.getInstance().slots[i+716]+"]");
			}

			// 完成度
			computeCompletion();
			// 完成度の表示
			resultDebug = EngineCore.debugMode;
			int percentX[] = {
				668+2, 691+1, 714   
			};
			Sprite percent[] = new Sprite[3];
			for(int i = 0; i < percent.length; i++) {
				percent[i] = resources.drawables[SelectSpriteId.PERCENT100.ordinal()+i];
				percent[i].initTexture(resources.textures[SelectLabelId.CHARA_SELECT.ordinal()], labelLayer);
				percent[i].setOffset(percentX[i], 10+2);
				// Sprite 0 takes the hundreds digit and sprite 2 the ones. For 57 the hundreds
				// lookup returns -1, so that sprite stays disabled.
				int num = digitAt(completionPercent, percent.length - (i + 1));
				if(num != -1) {
					// The digit strip is stacked vertically, 28 pixels per digit, at x 34 of the
					// select texture.
					percent[i].setClip(34, 0+28*(num), 24, 28);
					percent[i].setEnabled(true);
				}
			}

			// スイッチをセット
			state = SelectState.LOAD;
			if (gameState != null) {
				// The parent records WAIT_SCENEMODE when it starts a replay from here, so a return
				// skips the grid and builds the pages before the loop.
				if (gameState.fromMode == TaskState.WAIT_SCENEMODE) {
					state = SelectState.FROM_ADV;
					loadCharaPage(labelLayer);
					mask.setAlpha(255);
					mask.setEnabled(true);
				}
			}

			// Registered only after setup succeeds; release later calls removeNode.
			addNode(this);

			int loopCount = 0;
			int timePhase = 0;
			// Durations are converted to frames because every state advances one step per
			// yieldNode.
			int seleTime = EngineCore.toFrameCount(1000);
			int transTime = EngineCore.toFrameCount(400);
			int blinkTime = EngineCore.toFrameCount(150);		// 点滅時間
			int blinkSwap = blinkTime / 2;				// 点滅の切り替え時間
			// On a return from a replay, the focus stored by loadCharaPage is kept.
			if (state != SelectState.FROM_ADV) {
				selector.setDefaultIndex(0);
			}
			
			if (!EngineCore.soundManager.canPlayBgm()) {
				if(gameState != null) {
					EngineCore.soundManager.playBgm("bgm/bgm32.ogg");
				}
			}
			
			// メインスレッド(キーのタッチ判定や描画等をする部分)
			while (canContinue() && running) {
				// Normal path: LOAD, PREPARE_CHARA_SEL, CHARA_SEL, PREPARE_SCENE_SEL,
				// CHARA_SEL_EFFECT, SCENE_SEL, then SELECT_EFFECT. Backing out of SCENE_SEL
				// returns to PREPARE_CHARA_SEL, and backing out of CHARA_SEL ends the loop.
				switch(state) {
				case LOAD:
					// フェードイン後にキャラ選択へ遷移する
					mask.setAlpha(255 - (timePhase * 255) / seleTime);
					// Alpha falls from 255 to 0 over seleTime frames; with 60 frames, frame 30
					// gives 255 - 127 = 128.
					if (timePhase > seleTime) {
						state = SelectState.PREPARE_CHARA_SEL;
						timePhase = 0;
						mask.setEnabled(false);
						backRequested = false;
					}
					break;
				case PREPARE_CHARA_SEL:
					{
						// キャラ選択の準備
						resetSelector();
						backRequested = false;
						state = SelectState.CHARA_SEL;
					}
					// Skips the frame counter and yieldNode so CHARA_SEL runs in this same frame
					// on the new selector.
					continue;
					// キャラ選択画面で画面選択処理を行う
				case CHARA_SEL:	//キャラ選択処理
					{
						selector.update();
						int index = selector.getFocusedIndex();
						// The cursor follows focus before a choice, and only valid grid indices
						// move it.
						if (0 <= index && index < charaLabels.length) {
							// キャラ選択のcursor
							cursorSelect.setOffset(charaRects[index].left,charaRects[index].top);
							cursorSelect.setEnabled(true);
						}
						if (selector.isFocused()) {
							// キャラの選択がきまる
							if(EngineCore.soundManager.playEnterSe()){
							}else{
							}
							index = selector.getFocusedIndex();
							LogUtil.debug("タッチで選択された" + index);
							charaIndex = index;
							cursorSelect.setOffset(charaRects[index].left,charaRects[index].top);
							cursorSelect.setFrameSize(240,144);
							// lastKey takes the selector's default index so the grid reopens on
							// this tile.
							state = SelectState.PREPARE_SCENE_SEL;
							if (gameState != null) {
								gameState.lastKey = selector.getDefaultIndex();
							}
							selector.setFocusedId(-1);
						}else if(selector.isSecondaryKeyDown() || backRequested){
							// 戻るボタンが押された
							if(EngineCore.soundManager.playCancelSe()){
							}else{
							}
							// Ends the loop with result 0, so the exit path sends the parent back
							// to the title.
							running = false;
							if (gameState != null) {
								gameState.lastKey = selector.getDefaultIndex();
							}
						}
					}
					break;
				case PREPARE_SCENE_SEL:
					// Clears any back press made during the choice so the coming page does not
					// close at once.
					backRequested = false;
					state = SelectState.CHARA_SEL_EFFECT;
					// シーン選択アニメーション
					break;
				case CHARA_SEL_EFFECT:
					// カーソルを点滅させる
					if (loopCount < transTime) {
						// Visible for the first half of each blinkTime period, for transTime
						// frames in all; the pages are built only after the blink ends.
						cursorSelect.setEnabled((loopCount % blinkTime) < blinkSwap);
						loopCount++;
					} else {
						cursorSelect.setEnabled(false);
						loopCount = 0;
						loadCharaPage(labelLayer);
						scrollView.setCurrentPageActive(true);
						state = SelectState.SCENE_SEL;
					 }
					break;

				case SELECT_EFFECT:
					// カーソルを点滅させる
					if (loopCount < transTime) {
						// The same blink as CHARA_SEL_EFFECT, this time on the chosen label.
						cursorLabel.setEnabled((loopCount % blinkTime) < blinkSwap);
						loopCount++;
					} else {
						cursorLabel.setEnabled(false);
						loopCount = 0;
						// A nonzero result makes the exit path start the chosen replay rather than
						// return to the title.
						result = 1;
						running = false;
						selector.consumeFocus();
						selector.setFocusedId(-1);
					 }
					break;					
				case SCENE_SEL:
					// シーン選択処理
					{
						// スクロール状態の更新
						int id = scrollView.update(selector);
						// ページ送りボタン選択時の判定
						if(id == leftKey){
							scrollView.setLeftGlowVisible(true);
						}else if(id == rightKey){
							scrollView.setRightGlowVisible(true);
						}
						// ラベルを選択した場合の判定を行う
						int index = selector.getFocusedIndex();
						// -1 means nothing focused; any other value is an arrow id or a label slot
						// 0–11 on the current page.
						if (index != -1) {
							if (selector.isSecondaryKeyDown() || backRequested) {
								if(EngineCore.soundManager.playCancelSe()){
								}else{
								}
								cursorLabel.setEnabled(false);
								state = SelectState.PREPARE_CHARA_SEL;
								if (gameState != null) {
									// The current page and focus are kept per character, so
									// loadCharaPage can reopen this character where it was left.
									gameState.extraFlags[charaIndex] = scrollView.currentPage;
									gameState.itemFlags[charaIndex] = selector.getDefaultIndex();
								}
							} else {
								// While a page slides, input is ignored and the glows keep their
								// state.
								if (!scrollView.isAnimating()) {
									scrollView.setLeftGlowVisible(false);
									scrollView.setRightGlowVisible(false);
									// 0~11までならボタン
									if(index == leftKey) {
										scrollView.setLeftGlowVisible(true);
										cursorLabel.setEnabled(false);
										if (selector.isFocused()) {
											selector.consumeFocus();
											// 左へページ送りを多重にしない
											if (!scrollView.isAnimating()) {
												scrollView.scrollPrev(true);
											}
											selector.setFocusedId(-1);
										}
									} else if(index == rightKey) {
										scrollView.setRightGlowVisible(true);
										cursorLabel.setEnabled(false);
										if (selector.isFocused()) {
											selector.consumeFocus();
											// 右へページ送りを多重にしない
											if (!scrollView.isAnimating()) {
												scrollView.scrollNext(true);
											}
											selector.setFocusedId(-1);
										}
									} else if(0 <= index && index < 12) {
										// index is a slot on the current page, not a label number,
										// so it picks the slot position directly.
										cursorLabel.setOffset(thumbPositions[index].x,thumbPositions[index].y);
										cursorLabel.setEnabled(true);
									}
								}
							}
						} else {
							// Back works here even with no focus, and saves the same page and
							// focus as the focused case.
							if (selector.isSecondaryKeyDown() || backRequested) {
								if(EngineCore.soundManager.playCancelSe()){
								}else{
								}
								cursorLabel.setEnabled(false);
								state = SelectState.PREPARE_CHARA_SEL;
								if (gameState != null) {
									gameState.extraFlags[charaIndex] = scrollView.currentPage;
									gameState.itemFlags[charaIndex] = selector.getDefaultIndex();
								}
							} else {
								scrollView.setLeftGlowVisible(false);
								scrollView.setRightGlowVisible(false);
							}
						}

						if (selectPending) {
							if (selectedScene != 0) {
								selectPending = false;
								state = SelectState.SELECT_EFFECT;
								// index is the focus read earlier in this frame, and it places the
								// label cursor for SELECT_EFFECT.
								cursorLabel.setOffset(thumbPositions[index].x,thumbPositions[index].y);
								cursorLabel.setEnabled(true);
							}
						}
						if (scrollView.isAnimating()) {
							cursorLabel.setEnabled(false);
						}
					}
					break;
				 // シーン選択ロード完了演出
				case FROM_ADV:		 
					// The same fade as LOAD, but it leads straight to SCENE_SEL on the prebuilt
					// pages.
					mask.setAlpha(255 - (timePhase * 255) / seleTime);
					if (timePhase > seleTime) {
						state = SelectState.SCENE_SEL;
						timePhase = 0;
						mask.setEnabled(false);
						backRequested = false;
					}
					break;
				}
				// timePhase is reset when a state changes; this wrap only guards against overflow.
				if (++timePhase >= Integer.MAX_VALUE) {
					timePhase = 0;
				}
				// Hands the frame back to the engine; shouldStop ends the loop early, and the
				// fade-out and cleanup below still run.
				yieldNode();
				if(shouldStop()) {
					running = false;
				}
			}

			// 効果音レベルリセット
			if( result != 0 ){
				// The BGM volume is set only when a replay is about to start.
				EngineCore.soundManager.setBgmVolume( 1000 );
			}
			
			running = true;
			int object = 0;
			mask.setAlpha(0);
			mask.setEnabled(true);
		    while (canContinue() && running) {
		    	// Fades the mask back to black over seleTime frames before the scene is torn down.
		    	mask.setAlpha((object * 255) / seleTime);
		        if(object > seleTime)
		        {
		            running = false;
		            mask.setAlpha(255);			// 最後は255を保障する
		        }
		        if (++object >= Integer.MAX_VALUE) object = 0;
		        yieldNode();
				if(shouldStop()) {
					running = false;
				}
	        }
			
			// Saved so the return through FROM_ADV reopens this character on the same page and label.
			if(gameState != null && result != 0) {
				gameState.lastKey = charaIndex;
				gameState.extraFlags[charaIndex] = scrollView.currentPage;
				gameState.itemFlags[charaIndex] = selector.getDefaultIndex();
			}

			// The pages are cleared before the parent changes state; labelViews are reset
			// separately below.
			scrollView.clear();
			if (gameState != null) {
				if (result != 0) {
					// The parent is told to run the chosen script, to mark the next return as
					// coming from scene mode, and which scene to start.
					gameState.setState(TaskState.WAIT_ADV);
					gameState.setFromMode(TaskState.WAIT_SCENEMODE);
					gameState.setScriptPath(sceneFiles[charaIndex]);
					gameState.setSceneId(selectedScene);
					LogUtil.info("chara = " + charaIndex + ", select = " + selectedScene + ", startScript=" + sceneFiles[charaIndex] );
				} else {
					// Any exit other than a chosen scene, including shouldStop, resets the parent
					// to the title with no script path.
					gameState.setState(TaskState.TITLE);
					gameState.setFromMode(TaskState.TITLE);
					gameState.resetScriptPath();
				}
			}

			if(labelViews != null) {
				for(PushableTextureSprite view : labelViews) {
					if(view != null) {
						view.reset();
					}
				}
			}
			// Runs on both the success and the failure path, after the parent's state is set.
			release();
		} else {
			release();
		}
	}

	/**
	 * Only sets a flag; the running state machine decides on its next frame whether back closes
	 * the pages or the whole scene.
	 */
	@Override
	public void onBack() {
		// Androidの戻るボタンにて戻る処理を要請
		backRequested = true;
	}
}
