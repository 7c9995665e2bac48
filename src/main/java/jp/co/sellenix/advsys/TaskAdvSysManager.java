/*
 * Runs an adventure-game scene as a state machine inside a BaseScene coroutine. execute() builds
 * fallback save/load and backlog screens and may resume suspend data. It then loops, dispatching
 * on taskMode to one run* method per screen. runNormal() turns gesture and key input into virtual
 * buttons for the script engine each frame. It returns once a save, load, config, backlog, scroll,
 * extra-scene or error screen is wanted, having set taskMode for the next pass; most sub-screens
 * set it back to NORMAL. When a run* method returns false, execute() clears the filter, resets
 * suspend data, saves system data and releases its helpers; getInstance() must run first, since
 * execute() dereferences advScene and screenTexture.
 */
package jp.co.sellenix.advsys;

import java.util.Objects;

import jp.co.sellenix.advsys.backlog.BackLogTaskBase;
import jp.co.sellenix.advsys.backlog2.TaskBacklogNormal;
import jp.co.sellenix.advsys.backup.SaveDataManager;
import jp.co.sellenix.advsys.backup.SaveLoadMode;
import jp.co.sellenix.advsys.backup.SaveLoadTask;
import jp.co.sellenix.advsys.backup.SaveSlot;
import jp.co.sellenix.advsys.advconfig.TaskBase;
import jp.co.sellenix.advsys.advconfig.settings.TaskConfig;
import jp.co.sellenix.advsys.control.ControlScene;
import jp.co.sellenix.advsys.control.ScreenFilter;
import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SysSaveData;
import jp.co.sellenix.advsys.text.AbstractTextWindow;
import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.advsys.ui.AdvAction;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.gesture.GestureManager;
import jp.co.sellenix.androidlib.input.event.InputEvent;
import jp.co.sellenix.androidlib.graphics.RenderDevice;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.input.KeyPadInputManager;
import jp.co.sellenix.androidlib.io.PathUtil;
import jp.co.sellenix.androidlib.scene.BaseScene;
import jp.co.sellenix.androidlib.util.LogUtil;

public class TaskAdvSysManager extends BaseScene {
    /**
     * Virtual button state passed to advScene.execute(); cleared at the start of every runNormal
     * iteration and refilled from touch, wheel and key input.
     */
    private InputFlags actionRunner = new InputFlags();
    /**
     * Screen that execute()'s dispatch loop runs next; each run* method writes it before returning
     * to pick the following screen.
     */
    private ScreenMode taskMode = ScreenMode.NORMAL;
    /**
     * Created by getInstance() and set to null by releaseScene(); runNormal refuses to run while
     * it is null.
     */
    private AdvEngine advScene = null;
    /**
     * Off-screen texture sized to the logical viewport; execute() waits until it is ready and then
     * sets it as the engine background.
     */
    private Texture screenTexture = null;
    /**
     * Mirrors auto, skip, rollback and window-open state on screen; after setScreenFilter it is
     * never null, because a null argument is replaced by ScreenFilter.modeLabel().
     */
    private ScreenFilter screenFilter = ScreenFilter.nullControl();
    /**
     * Config screen supplied from outside; when null, runConfig builds a new TaskConfig on each
     * visit.
     */
    private TaskBase configScreen = null;
    /**
     * Save/load screen supplied from outside; when null, execute() builds saveLoadTask and the run
     * methods use that instead.
     */
    private SaveLoadTask saveLoadScreen = null;
    /**
     * Fallback built by execute() only when saveLoadScreen is null; released both by
     * releaseScene() and at the end of execute().
     */
    private jp.co.sellenix.advsys.h.backlog.TaskBacklogNormal saveLoadTask = null;
    /**
     * Backlog supplied from outside; when null, execute() builds messageLog as the fallback.
     */
    private BackLogTaskBase logManager = null;
    private TaskBacklogNormal messageLog = null;
    /**
     * System save data singleton; execute() writes it to file as its last step before releasing
     * helpers.
     */
    private SysSaveData gameContext = null;
    /**
     * Footer settings of the system data; stateD == 1 mirrors both swipe direction and the
     * forward/back key pair in runNormal.
     */
    private SaveData gameSettings = null;
    /**
     * Capture job queued on the GL thread; its ready and saved flags are polled by
     * runCaptureThumbnail.
     */
    private ThumbnailSaver thumbnailCapture = new ThumbnailSaver();
    /**
     * Black full-screen sprite used by runLoadFade to fade out and back in around a load.
     */
    private Sprite fadeOverlay = new Sprite();
    /**
     * Start of the idle timeout used only in script mode 240.
     */
    private long lastInputTime = 0;
    /**
     * Activity phase restored when the NORMAL screen resumes; a load may switch it between InADV
     * and InADVSpecial.
     */
    private AdvAction currentPhase = AdvAction.InADV;
    /**
     * Script value index checked after a load; while it stays -1 that check is skipped.
     */
    private int pendingIndex = -1;
    /**
     * Passed to the config screen as its overlay setting each time runConfig opens it.
     */
    private boolean skipEnabled = false;
    /**
     * Reset to zero whenever a tap position is valid.
     */
    private long idleStartTime = 0;

    public TaskAdvSysManager(BaseScene baseScene) {
        super(baseScene);
        // Both are cached here because runNormal reads gameSettings every frame.
        this.gameContext = SysSaveData.getInstance();
        this.gameSettings = this.gameContext.footer;
    }

    /**
     * Main play loop. It returns true after setting taskMode to another screen, or false when the
     * script ends, times out, or the engine is missing.
     */
    private boolean runNormal() {
        // Both durations are converted by EngineCore.toFrameCount and compared with
        // inputEvent.pointerCount below: frameCount is the hold length that starts auto mode, and
        // frameCount2 is the long press needed for the backlog during a choice.
        int frameCount = EngineCore.toFrameCount(600);
        int frameCount2 = EngineCore.toFrameCount(300);
        // The external backlog wins; messageLog exists only when logManager was null when
        // execute() ran.
        BackLogTaskBase backLogTaskBase = this.logManager != null ? this.logManager : this.messageLog;
        if (this.advScene == null) {
            LogUtil.error("TaskAdvSysManager::RunNormal() : VMAdvSys\u304c\u521d\u671f\u5316\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
            return false;
        }
        // Stale auto-save, quick-save, config and backlog requests are cleared on entry, so a flag
        // left from before cannot end this screen on its first frame.
        SaveDataManager.disableAutoSave();
        SaveDataManager.disableQuickSave();
        TaskBase.clearRequest();
        BackLogTaskBase.disable();
        this.lastInputTime = System.currentTimeMillis();
        // Set to false after an UPDATE pump that has already drawn frames, so the next iteration
        // does not yield again.
        boolean needsFrame = true;
        // The swipe flags persist across iterations. A hold or release sets them, and they keep
        // driving skip or rollback until a tap, a button action, a lock or consumeNextRequest()
        // clears them.
        boolean swipeForward = false;
        boolean swipeBack = false;
        while (canContinue()) {
            if (needsFrame) {
                yieldNode();
            }
            InputEvent inputEvent = GestureManager.getInstance().getState();
            KeyPadInputManager renderState = EngineCore.renderState;
            if (consumeNextRequest()) {
                swipeBack = false;
                swipeForward = false;
            }
            // An auto-save first captures a thumbnail; only on success does the SAVE screen open,
            // otherwise the failure is logged and play continues.
            if (SaveDataManager.isAutoSave()) {
                SaveDataManager.disableAutoSave();
                if (runCaptureThumbnail()) {
                    this.taskMode = ScreenMode.SAVE;
                    return true;
                }
                LogUtil.error("サムネイル画像の作成に失敗したか、タスク終了が要求されてる");
            }
            // A quick-save request opens the save/load screen through runLoad, in LOAD mode.
            if (SaveDataManager.isQuickSave()) {
                SaveDataManager.disableQuickSave();
                this.taskMode = ScreenMode.LOAD;
                return true;
            }
            if (shouldStop()) {
                return true;
            }
            // Each request flag is cleared before switching screens, so returning to NORMAL does
            // not reopen the same screen.
            if (TaskBase.isRequested()) {
                TaskBase.clearRequest();
                this.taskMode = ScreenMode.CONFIG;
                return true;
            }
            if (ControlScene.isFlagSet()) {
                ControlScene.clearFlag();
                this.taskMode = ScreenMode.EXTRA_TASK;
                return true;
            }
            // A tap on the backlog button opens the backlog. When glFinishEnabled is set, the
            // backlog is not opened and the frame goes on as normal play.
            if (inputEvent.active && backLogTaskBase.onTap(inputEvent.motion.rawX, inputEvent.motion.rawY)) {
                // During a choice the backlog button needs a long press
                if (this.advScene.getExecState() != ScriptState.MSGSEL || inputEvent.pointerCount >= frameCount2) {
                    BackLogTaskBase.disable();
                    if (!EngineCore.glFinishEnabled) {
                        this.taskMode = ScreenMode.BACKLOG;
                        return true;
                    }
                }
            } else if (inputEvent.touch.down || BackLogTaskBase.isEnabled() || renderState.isJustPressed(8)) {
                BackLogTaskBase.disable();
                if (!EngineCore.glFinishEnabled) {
                    this.taskMode = ScreenMode.BACKLOG;
                    return true;
                }
            }
            // Buttons are rebuilt from scratch each frame, so nothing pressed last frame carries
            // over.
            this.actionRunner.clearKeys();
            int mode = this.advScene.getMode();
            boolean isMsgSel = this.advScene.getExecState() == ScriptState.MSGSEL;
            AbstractTextWindow textWindow = this.advScene.getTextWindow();
            // Input is thrown away while a modal layer is shown, or while the engine is neither
            // waiting nor blocked and a window id is set, so taps cannot act on the script in
            // those states.
            if (textWindow.hasModalLayer()) {
                inputEvent.reset();
            } else if (!this.advScene.isWaiting() && !this.advScene.isBlocked() && textWindow.getWindowId() != -1) {
                inputEvent.reset();
            }
            // A hold sets a forward swipe (skip) and a release sets a back swipe (rollback);
            // stateD == 1 swaps the two.
            if (inputEvent.touch.held) {
                if (this.gameSettings.stateD == 1) {
                    swipeForward = false;
                    swipeBack = true;
                } else {
                    swipeForward = true;
                    swipeBack = false;
                }
            } else if (inputEvent.touch.up) {
                if (this.gameSettings.stateD == 1) {
                    swipeForward = true;
                    swipeBack = false;
                } else {
                    swipeForward = false;
                    swipeBack = true;
                }
            }
            // When a swipe was active, a valid tap only cancels it; otherwise the tap stops auto
            // mode if it is on, or else presses OK and Next.
            if (inputEvent.position.valid) {
                this.idleStartTime = 0;
                if (!swipeForward && !swipeBack) {
                    if (this.advScene.isAutoMode()) {
                        LogUtil.debug("オートモード止めます");
                        this.advScene.setAutoMode(false);
                    } else {
                        this.actionRunner.pressOk();
                        this.actionRunner.pressNext();
                    }
                } else {
                    swipeBack = false;
                    swipeForward = false;
                }
            } else if (inputEvent.pointerCount >= frameCount && !this.advScene.isAutoMode()) {
                LogUtil.debug("オートモードに移行します");
                this.advScene.setAutoMode(true);
            }
            // The vertical motion in mm is truncated to an int and tested against ±14. For
            // example, -15.7 becomes -15 and gives rollback outside MODE_H; with stateD == 1 it
            // becomes 15 and gives skip.
            int wheel = (int) inputEvent.motion.distanceMmY;
            if (this.gameSettings.stateD == 1) {
                wheel = -wheel;
            }
            if (wheel <= -14.0f && mode != AdvEngine.MODE_H) {
                this.actionRunner.pressRollback();
            }
            if (wheel >= 14.0f) {
                this.actionRunner.pressSkip();
            }
            SaveData saveData = SysSaveData.getInstance().footer;
            if (renderState.isJustPressed(1)) {
                this.actionRunner.pressOk();
                this.actionRunner.pressNext();
            }
            // Forward and back key bits swap when stateD == 1, matching the swapped swipe
            // direction.
            int forwardKey = 2048;
            int backKey = 1024;
            if (this.gameSettings.stateD == 1) {
                forwardKey = 1024;
                backKey = 2048;
            }
            // A single forward press advances only while the engine's state is hidden or
            // windowStyle is 1; holding forward always requests skip.
            if (renderState.isJustPressed(forwardKey) && (this.advScene.getStateFlags().isHidden() || saveData.windowStyle == 1)) {
                this.actionRunner.pressNext();
            }
            if (renderState.isPressed(forwardKey)) {
                this.actionRunner.pressSkip();
            }
            if (renderState.isPressed(backKey) && mode != AdvEngine.MODE_H) {
                this.actionRunner.pressRollback();
            }
            // Each fresh press of key bit 32 toggles auto mode.
            if (renderState.isJustPressed(32)) {
                this.advScene.setAutoMode(!this.advScene.isAutoMode());
            }
            // While a choice is shown, the single-step rollback and next keys are ignored.
            if (!isMsgSel) {
                if (renderState.isJustPressed(64) && mode != AdvEngine.MODE_G && mode != AdvEngine.MODE_H) {
                    this.actionRunner.pressRollback();
                }
                if (renderState.isJustPressed(128)) {
                    this.actionRunner.pressNext();
                }
            }
            // Any real button action cancels both swipe directions so that it is not doubled by a
            // swipe.
            if (this.actionRunner.isNextHeld() || this.actionRunner.isOkHeld() || this.actionRunner.isSkipHeld() || this.actionRunner.isForceSkipHeld() || this.actionRunner.isRollbackHeld()) {
                swipeBack = false;
                swipeForward = false;
            }
            // A locked engine input drops only the forward swipe; the back swipe is checked
            // separately below.
            if (this.advScene.getInput().isLocked()) {
                swipeForward = false;
            }
            // A back swipe survives only while the engine is skipping, not blocked, not flagged,
            // and not in MODE_H.
            if (!this.advScene.isSkipping() || this.advScene.isBlocked() || this.advScene.isFlagged() || mode == AdvEngine.MODE_H) {
                swipeBack = false;
            }
            if (swipeForward) {
                this.actionRunner.pressSkip();
            } else if (swipeBack) {
                this.actionRunner.pressRollback();
            }
            // Rollback overrides every other button pressed in the same frame.
            if (this.actionRunner.isRollbackHeld()) {
                this.actionRunner.clearKeys();
                this.actionRunner.pressRollback();
            }
            // While the UI is busy, all buttons and swipes are dropped before the script runs.
            if (EngineCore.isUiBusy()) {
                this.actionRunner.clearKeys();
                swipeBack = false;
                swipeForward = false;
            }
            ScriptState execState = ScriptState.NONE;
            int execCount = 0;
            int shakeCount = 0;
            boolean resume = false;
            ScriptState executed;
            boolean repeat;
            // Run several script steps per frame while the script keeps waiting
            do {
                // resume is false only on the first execute call of a frame; later calls in this
                // loop pass true.
                executed = this.advScene.execute(this.actionRunner, resume);
                resume = true;
                execCount++;
                // For example, repeated READY results stop after 10 calls, while a third WAITSHAKE
                // ends the loop even if fewer than 10 calls were made.
                switch (executed) {
                    case WAITSHAKE:
                        shakeCount++;
                        // falls through
                    case READY:
                    case WAITBUTTON:
                    case CGFADE:
                        repeat = true;
                        break;
                    default:
                        repeat = false;
                        break;
                }
            } while (execCount < 10 && shakeCount < 3 && repeat && this.advScene.isWaiting());
            // UPDATE means the script asked for rendering. Frames are pumped until
            // isFrameStalled() turns false or 30 frames pass. Because of the pre-increment,
            // updateCount reaches 30 only when the cap was hit, and then the state is left as
            // UPDATE. A frame was just drawn, so the next iteration skips its own yieldNode().
            if (executed == ScriptState.UPDATE) {
                int updateCount = 0;
                do {
                    yieldNode();
                } while (canContinue() && isFrameStalled() && ++updateCount < 30);
                // The state goes back to READY only when the engine stopped stalling before the
                // 30-frame cap.
                if (updateCount < 30) {
                    this.advScene.setExecState(ScriptState.READY);
                }
                needsFrame = false;
            } else {
                needsFrame = true;
            }
            // The script ended or asked for the title: suspend data is deleted and false ends
            // execute()'s dispatch loop.
            if (executed == ScriptState.RET_TITLE || executed == ScriptState.EOF) {
                this.taskMode = ScreenMode.NONE;
                SaveDataManager.deleteSuspendData();
                SaveDataManager.stale = false;
                return false;
            }
            // In scene 240 the game returns to the title after a minute without input
            if (this.advScene.getMode() == 240) {
                // The timer restarts every frame except while the script waits on a choice or a
                // button, so the 60000 ms limit counts only time spent waiting.
                if (executed != ScriptState.MSGSEL && executed != ScriptState.WAITBUTTON) {
                    this.lastInputTime = System.currentTimeMillis();
                }
                if (60000 < System.currentTimeMillis() - this.lastInputTime) {
                    LogUtil.error("EVENT用　タイトルへ戻る！");
                    this.taskMode = ScreenMode.NONE;
                    SaveDataManager.deleteSuspendData();
                    return false;
                }
            }
            // ERROR_DLG makes execute() post the script-error message and then stop.
            if (executed == ScriptState.ERROR) {
                this.taskMode = ScreenMode.ERROR_DLG;
                return true;
            }
            ScreenFilter filter = this.screenFilter;
            // A held rollback that did not come from a fresh key-64 press shows the rollback
            // indicator in place of auto and skip; during a choice no indicator is shown.
            if (this.actionRunner.isRollbackHeld() && !renderState.isJustPressed(64)) {
                filter.setAuto(false);
                filter.setSkip(false);
                if (executed != ScriptState.MSGSEL) {
                    filter.setRollback(this.actionRunner.isRollbackHeld());
                } else {
                    filter.setRollback(false);
                }
            } else {
                filter.setAuto(this.advScene.isAutoMode());
                filter.setRollback(false);
                if (executed != ScriptState.MSGSEL) {
                    filter.setSkip(this.advScene.isSkipping());
                } else {
                    filter.setSkip(false);
                }
            }
            // Window-open state is copied every frame and then applied with refresh().
            filter.setMsgWinOpened(this.advScene.getStateFlags().isTextVisible());
            filter.refresh();
            boolean waitingInput;
            switch (executed) {
                case WAITBUTTON:
                case MSGSEL:
                    waitingInput = true;
                    break;
                default:
                    waitingInput = false;
                    break;
            }
            // While waiting on a button or choice with the UI idle, play continues. The exception
            // is touch movement or key bit 16 outside a choice, which opens the CGMODE screen
            // (runReplayScroll). Key bit 4 posts message 5 and play continues.
            if (waitingInput && !EngineCore.isUiBusy()) {
                if ((!inputEvent.touch.moved && !renderState.isJustPressed(16)) || executed == ScriptState.MSGSEL) {
                    if (renderState.isJustPressed(4)) {
                        EngineCore.postEmptyMessage(5);
                    }
                    continue;
                }
                this.taskMode = ScreenMode.CGMODE;
                return true;
            }
        }
        // Reached only when canContinue() turns false.
        return true;
    }

    /**
     * Returns true only when the GL objects exist, the queued capture reports saved, and no stop
     * was requested while waiting for it.
     */
    private boolean runCaptureThumbnail() {
        boolean isReady;
        if (EngineCore.glSurfaceView == null || EngineCore.gl == null) {
            return false;
        }
        String joinPath = PathUtil.joinPath(EngineCore.localFilePath, "thumbTemp.png");
        // The capture writes to thumbTemp.png under the local file path, using one above the
        // engine's base depth.
        this.thumbnailCapture.configure(EngineCore.gl, 134217727, this.advScene.getBaseDepth() + 1, joinPath);
        EngineCore.glSurfaceView.queueEvent2(this.thumbnailCapture);
        // Frames are yielded until the GL thread sets ready; a stop request ends the wait early.
        while (!this.thumbnailCapture.ready && canContinue()) {
            yieldNode();
        }
        if (!canContinue() || !this.thumbnailCapture.saved) {
            isReady = false;
        } else {
            isReady = true;
        }
        return isReady;
    }

    /**
     * SYSMENU does nothing and leaves taskMode unchanged, so the dispatch loop keeps yielding
     * frames on this screen until stopped.
     */
    private boolean runEmpty() {
        return true;
    }

    /**
     * The text window is closed while the config screen runs and reopened afterwards only if it
     * was visible before.
     */
    private boolean runConfig() {
        boolean wasTextVisible = this.advScene.getStateFlags().isTextVisible();
        AbstractTextWindow textWindow = this.advScene.getTextWindow();
        TaskBase task = this.configScreen != null ? this.configScreen : new TaskConfig(this);
        ((TaskConfig) task).setOverlayEnabled(this.skipEnabled);
        task.setLayer(this.advScene.getBaseDepth() - 32);
        task.start();
        textWindow.startClose(true);
        // textWindow.update() runs each frame so the close animation keeps moving under the config
        // screen.
        while (canContinue() && task.isActive()) {
            yieldNode();
            textWindow.update();
        }
        if (wasTextVisible) {
            textWindow.open();
            textWindow.stop();
            // After reopening, frames are pumped while isSettled() returns true.
            while (canContinue() && textWindow.isSettled()) {
                yieldNode();
                textWindow.update();
            }
        }
        this.taskMode = ScreenMode.NORMAL;
        return true;
    }

    /**
     * Opens the save/load screen in Save mode, preferring the external screen over the fallback.
     */
    private boolean runSave() {
        SaveLoadTask task = this.saveLoadScreen != null ? this.saveLoadScreen : this.saveLoadTask;
        task.setMode2(SaveLoadMode.Save);
        task.start();
        while (canContinue() && task.isActive()) {
            yieldNode();
        }
        // Frames keep being pumped after a stop request so the task can finish closing.
        // canContinue() is returned so a stop also ends run().
        while (task.isActive()) {
            yieldNode();
        }
        this.taskMode = ScreenMode.NORMAL;
        return canContinue();
    }

    /**
     * Opens the save/load screen in Load mode. If a suspend slot was loaded, it waits until the
     * task accepts the engine and then chooses WAIT_LOAD or NORMAL.
     */
    private boolean runLoad() {
        SaveLoadTask task = this.saveLoadScreen != null ? this.saveLoadScreen : this.saveLoadTask;
        task.setMode2(SaveLoadMode.Load);
        task.start();
        // The flag is cleared before the screen runs, so only a load chosen on this visit counts
        // below.
        SaveDataManager.clearSuspendLoaded();
        while (canContinue() && task.isActive()) {
            yieldNode();
        }
        while (task.isActive()) {
            yieldNode();
        }
        if (SaveDataManager.isSuspendLoaded()) {
            task.isReady();
            boolean isValid = task.isValid(this.advScene);
            // isValid is polled once per frame until it passes or a stop is requested.
            while (!isValid) {
                yieldNode();
                if (shouldStop() || !canContinue()) {
                    break;
                }
                isValid = task.isValid(this.advScene);
            }
            // canRetry() leads to the fade-and-load screen; otherwise the loaded suspend data is
            // discarded and play resumes.
            if (task.canRetry()) {
                this.taskMode = ScreenMode.WAIT_LOAD;
            } else {
                SaveDataManager.resetSuspendData();
                this.taskMode = ScreenMode.NORMAL;
            }
        } else {
            this.taskMode = ScreenMode.NORMAL;
        }
        return canContinue();
    }

    /**
     * The backlog is bound to the engine only while it is shown, and unbound after it closes.
     */
    private boolean runLogViewer() {
        BackLogTaskBase backLogTaskBase = this.logManager != null ? this.logManager : this.messageLog;
        backLogTaskBase.setAdvSys(this.advScene);
        backLogTaskBase.start();
        while (canContinue() && backLogTaskBase.isActive()) {
            yieldNode();
        }
        // The second loop lets the backlog finish closing even after a stop request.
        while (backLogTaskBase.isActive()) {
            yieldNode();
        }
        backLogTaskBase.setAdvSys((AdvEngine) null);
        this.taskMode = ScreenMode.NORMAL;
        return canContinue();
    }

    /**
     * Free-scroll view: the text window is hidden, then drags or held keys move the view until a
     * tap or an exit key, after which the window is restored.
     */
    private boolean runReplayScroll() {
        boolean wasTextVisible = this.advScene.getStateFlags().isTextVisible();
        AbstractTextWindow textWindow = this.advScene.getTextWindow();
        textWindow.startClose(false);
        this.screenFilter.setMsgWinOpened(false);
        this.screenFilter.onStateChanged(true);
        // If attachScroller fails, drags and held keys are ignored, and any valid tap or exit key
        // still leaves.
        ScrollController scrollController = new ScrollController(Objects.requireNonNull(this.advScene), this.advScene);
        boolean attachScroller = this.advScene.attachScroller(scrollController);
        GestureManager gestureManager = GestureManager.getInstance();
        KeyPadInputManager renderState = EngineCore.renderState;
        int scrollY = 0;
        while (canContinue()) {
            yieldNode();
            textWindow.update();
            this.screenFilter.refresh();
            // Scroll layers follow the window's alpha, so they fade together with the closing and
            // opening window.
            scrollController.applyAlpha(textWindow.getAlpha());
            InputEvent inputEvent = gestureManager.getState();
            if (inputEvent != null) {
                // Drag movement wins over a tap in the same frame; a tap with no drag leaves the
                // view.
                if (attachScroller && (inputEvent.motion.totalDx != 0.0f || inputEvent.motion.totalDy != 0.0f)) {
                    scrollController.drag(inputEvent.motion.totalDx, inputEvent.motion.totalDy);
                } else if (inputEvent.position.valid) {
                    break;
                }
            }
            // scrollY is an accumulated offset, moving 20 per frame and clamped to ±2048, and it
            // is passed whole to drag(). For example, five frames holding key bit 128 give -100.
            // Holding both keys in one frame adds -20 and +20.
            if (renderState.isHeld(128) && attachScroller) {
                scrollY -= 20;
                if (scrollY <= -2048) {
                    scrollY = -2048;
                }
                scrollController.drag(0.0f, (float) scrollY);
            }
            if (renderState.isHeld(64) && attachScroller) {
                scrollY += 20;
                if (scrollY >= 2048) {
                    scrollY = 2048;
                }
                scrollController.drag(0.0f, (float) scrollY);
            }
            // Key bits 1, 2 and 16 also leave the view.
            if (renderState.isJustPressed(1) || renderState.isJustPressed(2) || renderState.isJustPressed(16)) {
                break;
            }
        }
        // refresh() runs only on a scroller the engine actually accepted.
        if (attachScroller) {
            scrollController.refresh();
        }
        this.screenFilter.onStateChanged(false);
        if (wasTextVisible) {
            textWindow.open();
            this.screenFilter.setMsgWinOpened(true);
            while (canContinue() && textWindow.isSettled()) {
                yieldNode();
                textWindow.update();
                this.screenFilter.refresh();
                scrollController.applyAlpha(textWindow.getAlpha());
            }
        }
        this.taskMode = ScreenMode.NORMAL;
        return true;
    }

    /**
     * Fades to black, reloads the engine from the suspend slot, fades back in, and then fixes the
     * activity phase from a script value.
     */
    private boolean runLoadFade() {
        boolean isSpecial;
        // Sound fades over 300 alongside the picture fade that follows.
        EngineCore.soundManager.fadeOutAll(300);
        int frameCount = EngineCore.toFrameCount(300);
        EngineCore.viewport.setClearColorRgb(0, 0, 0);
        this.fadeOverlay.setAlpha(0);
        this.fadeOverlay.onLoad();
        this.fadeOverlay.setEnabled(true);
        int i = 0;
        // i advances only on frames where isFrameStalled() is false, so alpha reaches
        // (i*255)/frameCount. With frameCount 18 and i 9, alpha is 127.
        while (i < frameCount && canContinue()) {
            yieldNode();
            if (!isFrameStalled()) {
                this.fadeOverlay.setAlpha((i * 255) / frameCount);
                this.screenFilter.refresh();
                i++;
            }
        }
        // Alpha is forced to full black in case the loop ended early on a stop request.
        this.fadeOverlay.setAlpha(255);
        // On stop, taskMode stays WAIT_LOAD and true is returned.
        if (shouldStop()) {
            return true;
        }
        SaveSlot suspendData = SaveDataManager.getSuspendData();
        // Without a suspend slot or its thumbnail, false ends execute()'s dispatch loop.
        if (suspendData == null || suspendData.thumbnail == null) {
            return false;
        }
        // The saved thumbnail is shown while the engine reloads, and frames are pumped until
        // isLoaded() turns true.
        this.advScene.reset();
        this.advScene.setSaveImage(suspendData.thumbnail);
        int waitCount = 0;
        while (canContinue()) {
            yieldNode();
            if (EngineCore.debugMode) {
                // In debug mode a line is logged every fifth frame; the counter returns to 0 at
                // Integer.MAX_VALUE so it never overflows.
                if (waitCount >= Integer.MAX_VALUE) {
                    waitCount = 0;
                } else {
                    waitCount++;
                }
                if (waitCount % 5 == 0) {
                    LogUtil.debug("WaitLoad in TaskAdvSysManager");
                }
            }
            if (this.advScene.isLoaded()) {
                break;
            }
            this.screenFilter.refresh();
        }
        int frameCount2 = EngineCore.toFrameCount(300);
        int fadeFrame = 0;
        this.fadeOverlay.setAlpha(255);
        this.fadeOverlay.setEnabled(true);
        while (fadeFrame < frameCount2 && canContinue()) {
            yieldNode();
            // Unlike the fade-out, every frame counts here. With frameCount2 18 and fadeFrame 6,
            // alpha is 255 - 85 = 170.
            this.fadeOverlay.setAlpha(255 - ((fadeFrame * 255) / frameCount2));
            this.screenFilter.refresh();
            fadeFrame++;
        }
        this.fadeOverlay.setAlpha(0);
        this.fadeOverlay.setEnabled(false);
        if (shouldStop()) {
            return true;
        }
        // A script value of 1 moves InADV to InADVSpecial, and any other value moves InADVSpecial
        // back; replay phases are left unchanged.
        if (this.pendingIndex >= 0) {
            if (this.advScene.getValue(this.pendingIndex) == 1) {
                isSpecial = true;
            } else {
                isSpecial = false;
            }
            if (isSpecial) {
                if (this.currentPhase == AdvAction.InADV) {
                    this.currentPhase = AdvAction.InADVSpecial;
                }
            } else if (this.currentPhase == AdvAction.InADVSpecial) {
                this.currentPhase = AdvAction.InADV;
            }
        }
        this.taskMode = ScreenMode.NORMAL;
        // The suspend data is used up once the load finishes.
        SaveDataManager.deleteSuspendData();
        return true;
    }

    /**
     * Runs ControlScene's current screen bound to this engine, closing the text window around it
     * as runConfig does.
     */
    private boolean runCgView() {
        boolean wasTextVisible = this.advScene.getStateFlags().isTextVisible();
        AbstractTextWindow textWindow = this.advScene.getTextWindow();
        ControlScene instance = ControlScene.current();
        instance.setLayer(this.advScene.getBaseDepth() - 32);
        instance.setEngine(getScene());
        instance.start();
        textWindow.startClose(true);
        while (canContinue() && instance.isActive()) {
            yieldNode();
            textWindow.update();
        }
        if (wasTextVisible) {
            textWindow.open();
            textWindow.stop();
            while (canContinue() && textWindow.isSettled()) {
                yieldNode();
                textWindow.update();
            }
        }
        this.taskMode = ScreenMode.NORMAL;
        return true;
    }

    public void setConfigScreen(TaskBase taskBase) {
        this.configScreen = taskBase;
    }

    /**
     * The screen must be non-null; it receives getScene(), which is null before getInstance() and
     * after releaseScene().
     */
    public void setSaveLoadScreen(SaveLoadTask saveLoadScreen) {
        this.saveLoadScreen = saveLoadScreen;
        this.saveLoadScreen.setSaveData(getScene());
    }

    /**
     * Unbinds the old filter from the engine, then binds the new one (or the default) to the
     * current advScene and clears its states.
     */
    public void setScreenFilter(ScreenFilter screenFilter) {
        if (this.screenFilter != null) {
            this.screenFilter.clearStates();
            this.screenFilter.refresh();
            this.screenFilter.setEngine((AdvEngine) null);
        }
        this.screenFilter = screenFilter == null ? ScreenFilter.modeLabel() : screenFilter;
        this.screenFilter.setEngine(this.advScene);
        this.screenFilter.clearStates();
    }

    public void setSkipEnabled(boolean skipEnabled) {
        this.skipEnabled = skipEnabled;
    }

    /**
     * Replaces any previous engine with a new one at 16 below this scene's layer. Returns false
     * when the engine is not ready, leaving that unready engine in advScene.
     */
    public boolean getInstance() {
        releaseScene();
        this.advScene = new AdvEngine(this, getLayer() - 16);
        if (!this.advScene.isReady()) {
            return false;
        }
        // Called after the engine exists, so the default filter binds to it.
        setScreenFilter((ScreenFilter) null);
        this.screenTexture = new Texture();
        this.screenTexture.load(EngineCore.viewport.getLogicalWidth(), EngineCore.viewport.getLogicalHeight());
        RenderDevice renderDevice = EngineCore.viewport;
        // The overlay is 100 larger on each axis and shifted by -50, so it covers 50 past every
        // screen edge.
        this.fadeOverlay.initSize(renderDevice.getLogicalWidth() + 100, renderDevice.getLogicalHeight() + 100, this.advScene.getBaseDepth() - 32);
        this.fadeOverlay.setOffset(-50, -50);
        this.fadeOverlay.setRgb(0, 0, 0);
        this.fadeOverlay.setAlpha(0);
        SaveDataManager.saveBlocked = false;
        return true;
    }

    /**
     * Copies the bytes before handing them to the engine, then resets the engine. Returns false
     * when there is no engine or no data.
     */
    public boolean loadScriptData(String name, int type, byte[] data) {
        if (this.advScene == null || data == null) {
            return false;
        }
        byte[] copy = new byte[data.length];
        System.arraycopy(data, 0, copy, 0, data.length);
        this.advScene.loadScript(name, type, copy);
        this.advScene.reset();
        return true;
    }

    /**
     * The background is detached before the engine is released, and the texture is released after.
     * The fallback helpers are also freed, and the filter is reset with advScene already null, so
     * it ends up unbound.
     */
    public void releaseScene() {
        if (this.advScene != null) {
            this.advScene.setBackground((Texture) null);
            this.advScene.release();
        }
        this.advScene = null;
        if (this.screenTexture != null) {
            this.screenTexture.release();
        }
        this.screenTexture = null;
        this.fadeOverlay.reset();
        if (this.saveLoadTask != null) {
            this.saveLoadTask.releaseResources();
            this.saveLoadTask = null;
        }
        if (this.messageLog != null) {
            this.messageLog.releaseResources();
            this.messageLog = null;
        }
        setScreenFilter((ScreenFilter) null);
    }

    /**
     * Reports NONE when no engine exists.
     */
    public ScriptState getScriptStatus() {
        if (this.advScene == null) {
            return ScriptState.NONE;
        }
        return this.advScene.getExecState();
    }

    public AdvEngine getScene() {
        return this.advScene;
    }

    @Override // jp.co.sellenix.androidlib.scene.BaseScene
    protected void execute() {
        // Fallback screens are built only when nothing was supplied from outside, layered 32 below
        // the engine's base depth.
        if (this.saveLoadScreen == null) {
            this.saveLoadTask = new jp.co.sellenix.advsys.h.backlog.TaskBacklogNormal(this);
            this.saveLoadTask.setLayer(this.advScene.getBaseDepth() - 32);
            this.saveLoadTask.loadSaveTexture();
        }
        if (this.logManager == null) {
            this.messageLog = new TaskBacklogNormal(this);
            this.messageLog.setLayer(this.advScene.getBaseDepth() - 32);
            this.messageLog.loadTexture();
        }
        // The texture must be ready before it becomes the background.
        while (!this.screenTexture.isReady() && canContinue()) {
            yieldNode();
        }
        this.advScene.setBackground(this.screenTexture);
        if (this.saveLoadScreen == null) {
            // createLayers and buildLayout are polled once per frame until they report done.
            while (canContinue() && this.saveLoadTask != null && !this.saveLoadTask.createLayers()) {
                yieldNode();
            }
        }
        if (this.logManager == null) {
            while (canContinue() && this.messageLog != null && !this.messageLog.buildLayout()) {
                yieldNode();
            }
        }
        // Suspend data from a file is loaded up front; a failure is only logged.
        if (SaveDataManager.hasSuspendFile()) {
            if (SaveDataManager.loadSuspendIfExists()) {
                LogUtil.info("中断データの読み込みに成功しました");
            } else {
                LogUtil.error("中断データの読み込みに失敗しました");
            }
        }
        // A resume uses the same validation as runLoad. When it cannot proceed, SUSPEND_LOADCANCEL
        // ends the dispatch loop on its first pass.
        if (SaveDataManager.resumeFromSuspend()) {
            SaveLoadTask task;
            if (this.saveLoadScreen != null) {
                task = this.saveLoadScreen;
            } else {
                task = this.saveLoadTask;
            }
            task.isReady();
            boolean isValid = task.isValid(this.advScene);
            while (!isValid) {
                yieldNode();
                if (shouldStop() || !canContinue()) {
                    break;
                }
                isValid = task.isValid(this.advScene);
            }
            if (task.canRetry()) {
                this.taskMode = ScreenMode.WAIT_LOAD;
            } else {
                SaveDataManager.resetSuspendData();
                this.taskMode = ScreenMode.SUSPEND_LOADCANCEL;
            }
        } else {
            this.taskMode = ScreenMode.NORMAL;
        }
        // Replay phases block saving; any phase other than the four listed becomes InADV.
        this.currentPhase = AdvActivity.getState();
        switch (this.currentPhase) {
            case InADV:
            case InADVSpecial:
                SaveDataManager.saveBlocked = false;
                break;
            case InADVReplayA:
            case InADVReplayB:
                SaveDataManager.saveBlocked = true;
                break;
            default:
                this.currentPhase = AdvAction.InADV;
                SaveDataManager.saveBlocked = false;
                break;
        }
        boolean keepRunning = true;
        // Each pass yields one frame and clears filter states before the current screen runs; a
        // false result ends the loop.
        while (keepRunning && canContinue()) {
            yieldNode();
            this.screenFilter.clearStates();
            boolean result;
            switch (this.taskMode) {
                case CONFIG:
                    AdvActivity.setState(AdvAction.InSysMenu);
                    result = runConfig();
                    break;
                case NORMAL:
                    // The saved phase is restored before play and read back afterwards, so changes
                    // made during play survive sub-screens.
                    AdvActivity.setState(this.currentPhase);
                    result = runNormal();
                    this.currentPhase = AdvActivity.getState();
                    this.screenFilter.clearStates();
                    this.screenFilter.refresh();
                    break;
                case SYSMENU:
                    AdvActivity.setState(AdvAction.InSysMenu);
                    result = runEmpty();
                    break;
                case BACKLOG:
                    AdvActivity.setState(AdvAction.InSysMenu);
                    result = runLogViewer();
                    break;
                case SUSPEND_LOADCANCEL:
                    result = false;
                    break;
                case WAIT_LOAD:
                    AdvActivity.setState(AdvAction.InSysMenu);
                    result = runLoadFade();
                    break;
                case SAVE:
                    AdvActivity.setState(AdvAction.InSysMenu);
                    result = runSave();
                    break;
                case LOAD:
                    AdvActivity.setState(AdvAction.InSysMenu);
                    result = runLoad();
                    break;
                case CGMODE:
                    AdvActivity.setState(AdvAction.InSysMenu);
                    result = runReplayScroll();
                    break;
                case EXTRA_TASK:
                    AdvActivity.setState(AdvAction.InSysMenu);
                    result = runCgView();
                    break;
                case ERROR_DLG:
                    // The script failed: the engine's alert tells so, and the game goes back to the title.
                    EngineCore.postMessage(11, 0, 0, new String[] { null, "スクリプトエラー [" + this.advScene.getFileName() + "]" });
                    result = false;
                    break;
                default:
                    result = true;
                    break;
            }
            keepRunning = result;
        }
        // Teardown order: filter cleared, suspend data reset, system data saved, message 10
        // posted, then fallback helpers released.
        this.screenFilter.clearStates();
        this.screenFilter.refresh();
        SaveDataManager.resetSuspendData();
        this.gameContext.saveToFile();
        EngineCore.postEmptyMessage(10);
        if (this.saveLoadTask != null) {
            this.saveLoadTask.releaseResources();
            this.saveLoadTask = null;
        }
        if (this.messageLog != null) {
            this.messageLog.releaseResources();
            this.messageLog = null;
        }
        LogUtil.debug("end of TaskAdvSysManager");
    }
}
