/*
 * Runs the title screen and dispatches to the screens reached from it. execute loops while the
 * scene can continue, and on each pass the state field picks one blocking runner: the title loop,
 * the ADV script, a gallery screen or the demo movie. Each runner yields frames until its child
 * task ends. runTitleLoop builds the paged menu through getInstance and runs a per-frame phase
 * machine: fade in, wait for a choice, blink the chosen button, and perhaps open load or config.
 * It then maps pendingTarget to the next state, fades to black and releases everything. Taps
 * arrive through pendingTarget and targetSelected, and savedCursor and savedVolume carry page and
 * focus between visits.
 */
package jp.co.sellenix.grisaia.gallery;

import android.graphics.Point;

import jp.co.sellenix.advsys.advconfig.TaskBase;
import jp.co.sellenix.advsys.advconfig.settings.TaskConfig;
import jp.co.sellenix.advsys.h.backlog.TaskBacklogNormal;
import jp.co.sellenix.advsys.backup.SaveDataManager;
import jp.co.sellenix.advsys.backup.SaveLoadMode;
import jp.co.sellenix.advsys.ui.AdvAction;
import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.androidlib.BackAction;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.IntRect;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.scene.BaseScene;
import jp.co.sellenix.androidlib.util.FocusNavigator;
import jp.co.sellenix.androidlib.util.LogUtil;
import jp.co.sellenix.grisaia.GrisaiaActivity;
import jp.co.sellenix.grisaia.billing.ResourcePool;
import jp.co.sellenix.grisaia.data.FileList;
import jp.co.sellenix.grisaia.paging.CountdownTimer;

public class TitleTask extends BaseScene implements BackAction {

	private boolean quitRequested = false;

	/**
	 * Save/load screen task: created in execute, given layers in getInstance, started by the
	 * WAIT_LOAD phase, and released by releaseResources and again when execute ends.
	 */
	private TaskBacklogNormal advTask = null;
	/**
	 * Reports the focused id each frame: a menu index, one of the two arrow group ids, or -1 for
	 * none.
	 */
	FocusNavigator selector = null;

	public String currentBgm = "";

	/**
	 * Starts at TITLE, or at WAIT_ADV when execute finds a suspend file; the runners and setState
	 * change it.
	 */
	private TaskState state = TaskState.TITLE;

	public final String bgmPath = "bgm/bgm32.ogg";
	
	/**
	 * Screen the ADV replay was entered from; runAdvReplay uses it to pick the script setup and
	 * the state to return to.
	 */
	public TaskState fromMode = TaskState.TITLE;

	public int flag = 0;
	private int sceneId;
	private String scriptPath = "scr/op.psb";
	public int tickCounter = 0;
	public int lastKey = 0;
	/**
	 * savedCursor holds the menu page and savedVolume the value from selector.resetFocus(); both
	 * are saved when the title closes and handed back to menuView and selector on the next visit.
	 */
	public int savedCursor = 0;
	public int pendingCount = 0;
	public int pageIndex = 0;
	public int savedVolume = 0;

	/**
	 * Used only when getInstance sets demoMode from the license checker type; the title then shows
	 * one page and switches to the demo movie once the 60000 countdown expires.
	 */
	private CountdownTimer demoTimer = null;
	private boolean demoMode = false;

	/**
	 * Focus ids that the outer menu items wrap to: the right arrow on page 0, the left arrow on
	 * page 1 (CharaSelectEffect).
	 */
	final int leftIndex = FocusNavigator.GROUP_B_ID;
	final int secondPageWrapIndex = FocusNavigator.GROUP_A_ID;

	/**
	 * Clip in the button texture for a row, built from x, y, width and height as passed: the
	 * column at x = 176, with rows 36 tall, so index 2 gives (176, 72, 176, 36). The cursor sprite
	 * spBtn2 uses this column.
	 */
	public IntRect getRightItemRect(int index) {
		int w = 176, h = 36;
		int y = h * index;
		return new IntRect(w, y, w, h);
	}

	/**
	 * Same rows in the column at x = 0, which TitleMenuItem uses for each button's own image;
	 * index 4 gives (0, 144, 176, 36).
	 */
	public IntRect getLeftItemRect(int index) {
		int w = 176, h = 36;
		int y = h * index;
		int x = 0;
		return new IntRect(x, y, w, h);
	}
	

	public int[] unlockFlags = new int[6];
	public int[] cgFlags = new int[6];
	public int[] extraFlags = new int[6];
	public int[] itemFlags = new int[6];
	
	/**
	 * Button positions, three on page 0 and four on page 1, all at y = 394; the row lengths must
	 * agree with groupSizes.
	 */
	static final Point[][] itemPoints = {
		{
			new Point(136, 394), new Point(312, 394), new Point(488, 394)
		},
		{
			new Point(68, 394), new Point(234, 394), new Point(390, 394), new Point(556, 394)
		}
	};

	/**
	 * Buttons per page. The sum, 7, must equal menuTargets.length, and the tap handling uses
	 * groupSizes[0] as the index offset of page 1.
	 */
	private final static int[] groupSizes = {3, 4};

	public void setScriptPath(String strName) {
		scriptPath = strName;
	}

	public void resetScriptPath() {
		scriptPath = "scr/op.psb";
	}

	public void setFromMode(TaskState mode) {
		fromMode = mode;
	}

	public void setSceneId(int chapterId) {
		sceneId = chapterId;
	}

	public void setState(TaskState mode) {
		state = mode;
	}
	
	@Override
	protected void execute() {
		advTask = new TaskBacklogNormal(null);
		// A leftover suspend file sends the first pass straight to the ADV runner instead of the
		// title.
		if (SaveDataManager.hasSuspendFile()) {
			state = TaskState.WAIT_ADV;
		}
		while (canContinue()) {
			yieldNode();
			// Each case blocks until its screen ends; WAIT_CGMODE calls runBgmMode, WAIT_SCENEMODE
			// calls runCgMode and WAIT_BGMMODE calls runSceneMode.
			switch (state) {
			case TITLE:
				GrisaiaActivity.setState(AdvAction.InTitle);
				runTitleLoop();
				break;
			case WAIT_ADV:
				GrisaiaActivity.setState(AdvAction.InADV);
				runAdvReplay();
				break;
			case WAIT_CGMODE:
				GrisaiaActivity.setState(AdvAction.InOmake);
				runBgmMode();
				break;
			case WAIT_SCENEMODE:
				GrisaiaActivity.setState(AdvAction.InOmake);
				runCgMode();
				break;
			case WAIT_BGMMODE:
				GrisaiaActivity.setState(AdvAction.InOmake);
				runSceneMode();
				break;
			case WAIT_MOVIEMMODE:
				GrisaiaActivity.setState(AdvAction.InOmake);
				runMovieMode();
				break;
			case RESET_TITLE:
				// Only returns to TITLE, so the next pass rebuilds the title from scratch through
				// runTitleLoop.
				state = TaskState.TITLE;
				break;
			case PLAY_MOVIE:
				GrisaiaActivity.setState(AdvAction.InOmake);
				runMovieDemo();
				break;
			}
		}

		removeNode(this);
		advTask.releaseResources();
		advTask = null;
		LogUtil.debug("TaskTitle End!!");
	}


	final int leftFocused = FocusNavigator.GROUP_A_ID;
	final int rightFocused = FocusNavigator.GROUP_B_ID;

	static final int MAX_ANIM_COUNT = Integer.MAX_VALUE;

	@Override
	public void onBack() {
		quitRequested = true;
	}

	/**
	 * When set, the WAIT_SELECT phase ends the loop on its next check with whatever pendingTarget
	 * holds; it is cleared when the fade-in ends.
	 */
	public boolean cancelled = false;
	/**
	 * Set by TitleMenuItem.onTap and cleared by the WAIT_SELECT phase once handled.
	 */
	boolean targetSelected = false;

	public TitleTask(BaseScene parentTask) {
		super(parentTask);
		selector = new FocusNavigator();
		lastInputTime = 0;
	}

	/**
	 * Chosen destination, written by taps and by the automatic cases in WAIT_SELECT, and read by
	 * the exit switch of runTitleLoop.
	 */
	MenuTarget pendingTarget = MenuTarget.NONE;

	/**
	 * Prepares one title visit: it lays out the save/load task 48 layers below this scene, builds
	 * a fresh CharaSelectEffect, loads the background and button textures and checks for demo
	 * mode. It returns false if either texture fails to load, leaving state unchanged; on success
	 * it sets state to TITLE.
	 */
	public boolean getInstance() {

		advTask.setLayer(getLayer() - 48);
		advTask.loadSaveTexture();

		// createLayers is polled once per frame until it reports done; if canContinue fails first,
		// setup continues regardless.
		while (canContinue() && !advTask.createLayers() ) {
			yieldNode();
		}
		
		// releaseResources nulls the pool, so each visit normally allocates a new one sized by
		// TitleLayer2 and SelectLayer.
		if (sceneResources == null) {
			sceneResources = new ResourcePool(TitleLayer2.MAX.ordinal(), SelectLayer.MAX.ordinal());
		}
		sceneResources.allocate();
		menuView = new CharaSelectEffect(this);
		menuView.setCircular(false);
		menuView.setPulseEnabled(true);
		menuView.setScrollable(false);

		if (selector == null) {
			selector = new FocusNavigator();
		}

		// The textures sit in SelectLayer's BG and LABEL slots, and runTitleLoop reads them back
		// by the same indices.
		Texture tex2d = sceneResources.textures[SelectLayer.BG.ordinal()];
		tex2d.load("sys/title.pt2");
		if (!waitUntilLoaded(tex2d)) {
			return false;
		}

		Texture buttonTex = sceneResources.textures[SelectLayer.LABEL.ordinal()];
		buttonTex.load("syscg/TITLE_ITEM.png");
		if (!waitUntilLoaded(buttonTex)) {
			return false;
		}
		
		// In demo mode the title falls back to the movie once the timer expires.
		AdvActivity activity = (AdvActivity) EngineCore.activity;
		if (activity.licenseChecker != null && activity.licenseChecker.getCheckerType() == 240) {
			demoMode = true;
		}
		if (demoMode) {
			demoTimer = new CountdownTimer(60000L);
			demoTimer.start();
			addNode(this);
		}
		state = TaskState.TITLE;
		return true;
	}

	/**
	 * Ends a title visit. Afterwards selector and menuView are null and the pool is released, so
	 * getInstance must run before the title is shown again.
	 */
	public void releaseResources() {
		advTask.releaseResources();
		if (sceneResources != null) {
			sceneResources.release();
			sceneResources = null;
		}
		if (selector != null) {
			selector.reset();
			selector = null;
		}
		if (menuView != null) {
			menuView.clear();
			menuView = null;
		}
		removeNode(this);
	}
	
	/**
	 * Runs the ADV script at scriptPath 16 layers below this scene. Coming from scene or movie
	 * mode it also passes sceneId, sets the matching replay action and returns to that mode
	 * afterwards; from TITLE it returns to the title. For any other fromMode, state stays WAIT_ADV
	 * and execute starts the script again on its next pass.
	 */
	private void runAdvReplay() {
		int depth = getLayer();
		LogUtil.error("waitAdv, m_fromMode = " + fromMode);
		ScriptRunner as4 = new ScriptRunner(this, null);

		if (fromMode == TaskState.WAIT_SCENEMODE) {
			as4.setScript(scriptPath);
			as4.setValue(sceneId);
			GrisaiaActivity.setState(AdvAction.InADVReplayA);
			LogUtil.info("m_fromMode = WAIT_SCENE");
		} else if (fromMode == TaskState.WAIT_MOVIEMMODE) {
			as4.setScript(scriptPath);
			as4.setValue(sceneId);
			GrisaiaActivity.setState(AdvAction.InADVReplayB);
			LogUtil.info("m_fromMode = WAIT_MOVIE");
		} else {
			as4.setScript(scriptPath);
			GrisaiaActivity.setState(AdvAction.InADV);
		}

		as4.setLayer(depth - 16);
		as4.start();
		while (as4.isActive() && canContinue()) {
			yieldNode();
		}
		switch (fromMode) {
		case TITLE:
			state = TaskState.TITLE;
			break;
		case WAIT_SCENEMODE:
			state = TaskState.WAIT_SCENEMODE;
			break;
		case WAIT_MOVIEMMODE:
			state = TaskState.WAIT_MOVIEMMODE;
			break;
		default:
			break;
		}
	}

	/**
	 * Shows CgSelectScreen 10 layers below this scene, then returns to the title when it ends.
	 */
	private void runBgmMode() {
		int depth = getLayer();
		CgSelectScreen m68 = new CgSelectScreen(this);
		m68.setLayer(depth - 10);
		m68.start();
		while (m68.isActive() && canContinue()) {
			yieldNode();
		}
		state = TaskState.TITLE;
	}

	/**
	 * Leaves state as it is, so execute reruns ReplaySelect on its next pass unless setState is
	 * called meanwhile.
	 */
	private void runCgMode() {
		int layer = getLayer();
		ReplaySelect m68 = new ReplaySelect(this);
		m68.setLayer(layer - 16);
		m68.start();
		while (m68.isActive() && canContinue()) {
			yieldNode();
		}
	}

	/**
	 * Shows TitleMenu 16 layers below this scene, then returns to the title.
	 */
	private void runSceneMode() {
		int layer = getLayer();
		TitleMenu m68 = new TitleMenu(this);
		m68.setLayer(layer - 16);
		m68.start();
		while (m68.isActive() && canContinue()) {
			yieldNode();
		}
		state = TaskState.TITLE;
	}

	/**
	 * Like runCgMode, this leaves state as it is, so ReplayScene runs again unless setState
	 * changes it.
	 */
	private void runMovieMode() {
		int layer = getLayer();
		ReplayScene m68 = new ReplayScene(this);
		m68.setLayer(layer - 16);
		m68.start();
		while (m68.isActive() && canContinue()) {
			yieldNode();
		}
	}

	/**
	 * Plays MovieScene 10 layers below this scene, then returns to the title.
	 */
	private void runMovieDemo() {
		int layer = getLayer();
		MovieScene m69 = new MovieScene(this);
		m69.setLayer(layer - 10);
		m69.start();
		while (m69.isActive() && canContinue()) {
			yieldNode();
		}
		state = TaskState.TITLE;
	}

	long lastInputTime;
	/**
	 * One visit to the title screen, from setup to release. It returns after a choice, a cancel or
	 * a stop, with state set for execute's next pass.
	 */
	protected void runTitleLoop() {
		int lBg = getLayer();
		int lCt2 = lBg - 1;
		int lCt1 = lBg - 2;
		int lBt2 = lBg - 4;
		int lBtn1 = lBg - 4;
		int lOverlay = lBg - 5;

		// Cleared first so that a target from an earlier visit cannot reach the exit switch below.
		pendingTarget = MenuTarget.NONE;
		// On failure state stays TITLE, so execute retries on its next pass.
		if (!getInstance()) {
			releaseResources();
			return;
		}
		
		Texture tex2d = sceneResources.textures[SelectLayer.BG.ordinal()];
		Texture buttonTex = sceneResources.textures[SelectLayer.LABEL.ordinal()];

		// Full-screen black overlay; the opening fade starts it opaque, and the closing fade
		// brings it back to opaque.
		Sprite spOverlay = sceneResources.drawables[TitleLayer2.MASK.ordinal()];
		spOverlay.initSize(EngineCore.viewport.getLogicalWidth(), EngineCore.viewport.getLogicalHeight(), lOverlay);
		spOverlay.setOffset(0, 0);
		spOverlay.setAlpha(0);
		spOverlay.setRgb(0x00, 0x00, 0x00);
		spOverlay.setEnabled(true);

		Sprite spBg = sceneResources.drawables[TitleLayer2.BG.ordinal()];
		spBg.initTexture(tex2d, lBg);
		spBg.setOffset(0, 0);
		spBg.setFrameSize(tex2d.getWidth(), tex2d.getHeight());
		spBg.setEnabled(true);
		
		// Cursor sprite showing the focused or chosen button's image from the right column; it
		// stays hidden until an item is focused.
		Sprite spBtn2 = sceneResources.drawables[TitleLayer2.CURSOL.ordinal()];
		spBtn2.initTexture(buttonTex, lBtn1);
		spBtn2.setOffset(getRightItemRect(0).left, getRightItemRect(0).top);
		spBtn2.setClip(getRightItemRect(0));
		spBtn2.setAlpha(0xff);
		spBtn2.setEnabled(false);

		// Translucent white strip 46 tall, from y = 389 to 435, which encloses the 36-tall buttons
		// drawn from y = 394.
		Sprite sprite1 = sceneResources.drawables[TitleLayer2.SHEET.ordinal()];
		sprite1.initSize(EngineCore.viewport.getLogicalWidth(), EngineCore.viewport.getLogicalHeight(), lCt2);
		sprite1.setOffset(0, 389);
		sprite1.setFrameSize(800, 46);
		sprite1.setAlpha(0x60);
		sprite1.setRgb(0xFF, 0xFF, 0xFF);
		sprite1.setEnabled(true);

		menuView.clear();

		int count = menuTargets.length;
		TitleMenuItem[] items = new TitleMenuItem[count];
		int i_cnt = 0;
		// Splits the flat index into page and slot: i = 4 gives page 1, slot 1, so that button
		// sits at (234, 394).
		for (int i = 0; i < count; i++) {
			int pageNo = i < itemPoints[0].length ? 0 : 1;
			int selNo = pageNo == 1 ? i - itemPoints[0].length : i;

			items[i] = new TitleMenuItem(this, i, lCt1, buttonTex, menuTargets[i], itemPoints[pageNo][selNo]);
		}

		// Normal mode adds both pages 800 pixels apart, with arrows at x = 18 and 764; demo mode
		// adds only the first three buttons and no arrows.
		if (!demoMode) {
			i_cnt = 0;
			for (int i = 0; i < groupSizes.length; i++) {
				menuView.addPage(items, i_cnt, groupSizes[i], i * 800);
				i_cnt += groupSizes[i];
			}
			menuView.initLeftArrow(buttonTex, new Point(18, 394), new IntRect(431, 0, 18, 36), new IntRect(431, 0, 18, 36), lBt2, leftFocused);
			menuView.initRightArrow(buttonTex, new Point(764, 394), new IntRect(466, 0, 18, 36), new IntRect(466, 0, 18, 36), lBt2, rightFocused);
		} else {
			menuView.addPage(items, 0, groupSizes[0], 0);
			i_cnt += groupSizes[0];
		}

		menuView.setCurrentPage(savedCursor);
		menuView.draw();
		menuView.setCurrentPageActive(true);
		menuView.setCurrentPageActive(true);

		// -1 leaves nothing focused; the default index is the value saved on the last exit.
		selector.setFocusedId(-1);
		selector.setDefaultIndex(savedVolume);
		
		// The title BGM starts only when canPlayBgm() returns false; its path is then recorded in
		// currentBgm and flagged in FileList.
		if (!EngineCore.soundManager.canPlayBgm()) {
			EngineCore.soundManager.playBgm(bgmPath);
			currentBgm = bgmPath;
			FileList.instance.setFlag(bgmPath);
		}

		int animCount = 0;
		boolean exitFlag = false;
		
		SelectPhase selectPhase = SelectPhase.FADEIN;
		
		// toFrameCount turns 1000, 500, 400 and 150 into frame counts; the opening fade uses
		// fadeoutTime and the closing fade uses fadeinTime. During the blink the cursor is lit for
		// the first half of each interval; a 9-frame interval gives size 4, so frames 0–3 of every
		// 9 are lit.
		final int fadeinTime = EngineCore.toFrameCount(1000);
		final int fadeoutTime = EngineCore.toFrameCount(500);
		final int btnBlink_duration = EngineCore.toFrameCount(400);
		final int btnBlink_interval = EngineCore.toFrameCount(150);
		final int btnBlink_size = btnBlink_interval / 2;
		int dbg_cnt = 0;
		
		while (canContinue() && !exitFlag) {

			switch (selectPhase) {
			case FADEIN:
				// Alpha falls from 255 toward 0 as animCount nears fadeoutTime; with fadeoutTime
				// 30, frame 15 gives 255 - 127 = 128.
				spOverlay.setAlpha(255 - animCount * 255 / fadeoutTime);
				if (animCount > fadeoutTime) {
					selectPhase = SelectPhase.WAIT_SELECT;
					animCount = 0;
					spOverlay.setEnabled(false);
					cancelled = false;
					lastInputTime = 0;
				}
				break;
			case WAIT_SELECT:
				// The checks run in priority order: demo timeout, finished auto-save, quick save,
				// config request, then menu input. Each early case breaks out of the switch, so
				// the tap check below is skipped for that frame.
				if (demoMode && demoTimer.checkExpired()) {
					selectPhase = SelectPhase.ESCAPE;
					pendingTarget = MenuTarget.MOVIE_DEMO;
					break;
				}
				SaveDataManager.resume();
				if (SaveDataManager.isAutoSaveFinished()) {
					selectPhase = SelectPhase.ESCAPE;
					pendingTarget = MenuTarget.RESET_TITLE;
					SaveDataManager.clearAutoSaveFinished();
					break;
				} else if (SaveDataManager.isQuickSave()) {
					SaveDataManager.disableQuickSave();
					pendingTarget = MenuTarget.LOAD;
					selectPhase = SelectPhase.WAIT_LOAD;
					break;
				} else if (TaskBase.isRequested()) {
					TaskBase.clearRequest();
					pendingTarget = MenuTarget.CONFIG;
					selectPhase = SelectPhase.WAIT_CONFIG;
					break;
				} else {
					menuView.update(selector);
					int currentFocus = selector.getFocusedIndex();
					if (currentFocus != -1) {
						if (cancelled) {
							exitFlag = true;
						}
						else if (!menuView.isAnimating()) {
							// Highlights change only while the pages are not scrolling.
							menuView.setLeftGlowVisible(false);
							menuView.setRightGlowVisible(false);
							
							if (currentFocus == leftFocused) {
								menuView.setLeftArrowColor(0xFF, 0xCC, 0x00);
								menuView.setLeftGlowVisible(true);
								spBtn2.setEnabled(false);

								// Once hasTouchDelta() is true, the arrow scrolls if a previous
								// page exists; resetting focus to -1 makes one gesture move one
								// page.
								if (selector.hasTouchDelta()) {
									if (menuView.isFirstPage()) {
										menuView.setLeftGlowVisible(false);
									}
									if (!menuView.isAnimating() && !menuView.isFirstPage()) {
										menuView.scrollPrev(true);
									}
									selector.setFocusedId(-1);
								}
							}
							else if (currentFocus == rightFocused) {
								menuView.setRightArrowColor(0xFF, 0xCC, 0x00);
								menuView.setRightGlowVisible(true);
								spBtn2.setEnabled(false);

								if (selector.hasTouchDelta()) {
									if (menuView.isLastPage()) {
										menuView.setRightGlowVisible(false);
									}
									if (!menuView.isAnimating() && !menuView.isLastPage()) {
										menuView.scrollNext(true);
									}
									selector.setFocusedId(-1);
								}
							}
							else if (currentFocus >= 0 && currentFocus < menuTargets.length) {
								// selIndex is page * 3 + focus, so focus 2 on page 1 gives row 5
								// of the cursor column, drawn at itemPoints[1][2] = (390, 394).
								menuView.setLeftArrowColor(0xFF, 0xFF, 0xFF);
								menuView.setRightArrowColor(0xFF, 0xFF, 0xFF);

								int pageIndex = menuView.currentPage;
								int selIndex = pageIndex * 3 + currentFocus;
								Point p = itemPoints[pageIndex][currentFocus];
								spBtn2.setOffset(p.x, p.y);
								spBtn2.setEnabled(true);
								spBtn2.setClip(getRightItemRect(selIndex));
							}
						}
					} else {
						if (cancelled) {
							exitFlag = true;
						}
						else {
							menuView.setLeftGlowVisible(false);
							menuView.setRightGlowVisible(false);
						}
					}
					// While the pages scroll, both arrows turn white and the cursor hides.
					if (menuView.isAnimating()) {
						menuView.setLeftArrowColor(0xFF, 0xFF, 0xFF);
						menuView.setRightArrowColor(0xFF, 0xFF, 0xFF);
						spBtn2.setEnabled(false);
					}
				}

				// The chosen target's ordinal is its texture row, and subtracting groupSizes[0]
				// per page gives its slot: BGM (ordinal 5) on page 1 gives slot 2 at (390, 394).
				// This relies on menuTargets listing targets in enum order.
				if (targetSelected) {
					if (selector.isFocused()) {
						selector.setFocusedId(-1);
						spBtn2.setEnabled(false);
					}
					targetSelected = false;
					int pageIndex = menuView.currentPage;
					int menuIndex = pendingTarget.ordinal();
					IntRect rc = getRightItemRect(menuIndex);
					int tarId = menuIndex - pageIndex * groupSizes[0];
					Point p = itemPoints[pageIndex][tarId];
					spBtn2.setOffset(p.x, p.y);
					spBtn2.setClip(rc);
					selectPhase = SelectPhase.SELECT_EFFECT;
				}

				break; // WAIT_SELECT
			case SELECT_EFFECT:
				// Blinks the cursor, then moves on by target: START and the gallery targets leave
				// the loop, while LOAD and CONFIG open their screens. Any other target keeps this
				// phase with dbg_cnt back at 0, so the blink repeats.
				if (dbg_cnt < btnBlink_duration) {
					spBtn2.setEnabled(dbg_cnt % btnBlink_interval < btnBlink_size);
					dbg_cnt++;
				} else {
					spBtn2.setEnabled(false);
					dbg_cnt = 0;
					lastInputTime = 0;
					switch (pendingTarget) {
					case START:
						selectPhase = SelectPhase.ESCAPE;
						break;
					case LOAD:
						selectPhase = SelectPhase.WAIT_LOAD;
						break;
					case CONFIG:
						selectPhase = SelectPhase.WAIT_CONFIG;
						break;
					case SCENE:
						selectPhase = SelectPhase.ESCAPE;
						break;
					case CG:
						selectPhase = SelectPhase.ESCAPE;
						break;
					case BGM:
						selectPhase = SelectPhase.ESCAPE;
						break;
					case MOVIE:
						selectPhase = SelectPhase.ESCAPE;
						break;
					default:
						break;
					}
				}
				break;
			case ESCAPE:
				exitFlag = true;
				break;

			case WAIT_LOAD:{
				// Runs the save/load screen in load mode within this frame; the second wait keeps
				// blocking until it ends even after canContinue fails. A loaded suspend leaves
				// with pendingTarget LOAD, which the exit switch turns into WAIT_ADV; otherwise
				// selection resumes with pendingTarget cleared.
				GrisaiaActivity.setState(AdvAction.InSysMenu);
				// Open the save/load screen in load mode.
				TaskBacklogNormal mb = advTask;
				mb.setMode2(SaveLoadMode.Load);
				mb.start();
				while (canContinue()&&mb.isActive()) {
					yieldNode();
				}
				while(mb.isActive()){
					yieldNode();
				}
				GrisaiaActivity.setState(AdvAction.InTitle);
				selectPhase = SaveDataManager.isSuspendLoaded() ? SelectPhase.ESCAPE : SelectPhase.WAIT_SELECT;
				if (selectPhase == SelectPhase.WAIT_SELECT) {
					pendingTarget = MenuTarget.NONE;
				}
			}
				break;
			case WAIT_CONFIG: {
				// Opens a fresh CgConfig each time, 48 layers below this scene and marked as
				// opened from the title; selection resumes when it closes.
				GrisaiaActivity.setState(AdvAction.InSysMenu);
				TaskConfig mb=new CgConfig(this);
				mb.setLayer(lBg - 48);
				mb.setFromTitle(true);
				mb.start();
				while (canContinue()&&mb.isActive()) {
					yieldNode();
				}
				GrisaiaActivity.setState(AdvAction.InTitle);
				selectPhase = SelectPhase.WAIT_SELECT;
			}
				break;
			default:
				break;
			}

			// Wraps to 0 on reaching Integer.MAX_VALUE so that the increment never overflows.
			if (++animCount >= MAX_ANIM_COUNT) animCount = 0;
			yieldNode();

			if (shouldStop()) {
				exitFlag = true;
			}
		}// while
		
		// Maps the choice to execute's next state. MOVIE_DEMO, RESET_TITLE, START, LOAD and BGM
		// also set the BGM volume to 1000. START and LOAD delete suspend data and set fromMode to
		// TITLE so that runAdvReplay returns to the title. NONE, left by a cancel or stop, keeps
		// state at TITLE.
		switch (pendingTarget) {
		case MOVIE_DEMO:
			EngineCore.soundManager.setBgmVolume(1000);
			state = TaskState.PLAY_MOVIE;
			break;
		case RESET_TITLE:
			EngineCore.soundManager.setBgmVolume(1000);
			state = TaskState.RESET_TITLE;
			break;
		case START:
		case LOAD:
			EngineCore.soundManager.setBgmVolume(1000);
			SaveDataManager.deleteSuspendData();
			state = TaskState.WAIT_ADV;
			fromMode = TaskState.TITLE;
			removeNode(this);
			break;
		case CG:
			state = TaskState.WAIT_CGMODE;
			break;
		case SCENE:
			state = TaskState.WAIT_SCENEMODE;
			break;
		case BGM:
			EngineCore.soundManager.setBgmVolume(1000);
			state = TaskState.WAIT_BGMMODE;
			break;
		case MOVIE:
			state = TaskState.WAIT_MOVIEMMODE;
			break;
		default:
			break;
		}
	
		exitFlag = false;
		animCount = 0;
		
		// Closing fade: the overlay goes from clear to opaque over fadeinTime frames and is pinned
		// at 255 at the end.
		spOverlay.setAlpha(0);
		spOverlay.setEnabled(true);
		
		while (canContinue() && !exitFlag) {
			spOverlay.setAlpha(255 * animCount / fadeinTime);

			if (animCount > fadeinTime) {
				spOverlay.setAlpha(0xff);
				exitFlag = true;
			}

			if (++animCount >= MAX_ANIM_COUNT) animCount = 0;
			yieldNode();
			if (shouldStop())
				exitFlag = true;
		}
		
		// Saves the page and the focus value for the next visit before the menu and items are
		// dropped.
		savedCursor = menuView.currentPage;
		savedVolume = selector.resetFocus();
		menuView.clear();

		for (int i = 0; i < items.length; i++) {
			if (items[i] != null) {
				items[i].reset();
				items[i] = null;
			}
		}

		releaseResources();
	}

	/**
	 * Built by getInstance and nulled by releaseResources, so these are valid only during one
	 * title visit.
	 */
	ResourcePool sceneResources = null;
	CharaSelectEffect menuView = null;

	/**
	 * The order must follow MenuTarget's ordinals, which the tap handling uses as texture rows and
	 * slot indices; the seven entries match groupSizes 3 + 4.
	 */
	private MenuTarget[] menuTargets = {
		MenuTarget.START, MenuTarget.LOAD, MenuTarget.CONFIG,
		MenuTarget.CG, MenuTarget.SCENE,
		MenuTarget.BGM, MenuTarget.MOVIE,
	};
}
