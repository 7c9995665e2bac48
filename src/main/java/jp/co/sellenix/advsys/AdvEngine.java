package jp.co.sellenix.advsys;

import java.util.Arrays;
import java.util.Date;

import jp.co.sellenix.advsys.backlog.BackLogDataSet;
import jp.co.sellenix.advsys.backlog.BackLogManager;
import jp.co.sellenix.advsys.backup.SaveDataManager;
import jp.co.sellenix.advsys.backup.SaveSlot;
import jp.co.sellenix.advsys.choice.ChoiceItem;
import jp.co.sellenix.advsys.choice.ChoiceList;
import jp.co.sellenix.advsys.choice.DefaultChoiceList;
import jp.co.sellenix.advsys.effect.Effect;
import jp.co.sellenix.advsys.effect.EffectManager;
import jp.co.sellenix.advsys.effect.EffectParams;
import jp.co.sellenix.advsys.event.EventFactory;
import jp.co.sellenix.advsys.event.EventManager;
import jp.co.sellenix.advsys.extra.ExtraBase;
import jp.co.sellenix.advsys.flag.DefaultFlag;
import jp.co.sellenix.advsys.flag.FlagBase;
import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SysSaveData;
import jp.co.sellenix.advsys.text.AbstractTextWindow;
import jp.co.sellenix.advsys.text.SimpleTextWindow;
import jp.co.sellenix.advsys.text.TextProcessor;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.IntRect;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.io.FileLoader;
import jp.co.sellenix.androidlib.movie.MoviePlayer;
import jp.co.sellenix.androidlib.scene.BaseScene;
import jp.co.sellenix.androidlib.sound.AudioManager;
import jp.co.sellenix.androidlib.util.CacheData;
import jp.co.sellenix.androidlib.util.LogUtil;
import jp.co.sellenix.androidlib.vibration.VibrationBase;
import jp.co.sellenix.androidlib.vibration.VibrationControl;

/**
 * The game's script engine: the VM's command hooks drive the plugins TaskAdvSysManager attaches
 * (text window, choice list, events, effects, flags, text processor), the CG buffers, sound and
 * waits. execute() runs the script for one frame and returns the state the manager polls.
 */
public class AdvEngine extends VirtualMachine {
	/** Message frame modes set by MSGFRAMETYPE; rollback is refused in MODE_H. */
	public static final int MODE_G = 1;
	public static final int MODE_H = 2;

	/** Triggers events send through sendTrigger. START/END and FADE_START/END block the script. */
	public static final int TRIGGER_INIT = 0;
	public static final int TRIGGER_RESET = 1;
	public static final int TRIGGER_START = 2;
	public static final int TRIGGER_END = 3;
	public static final int EVENT_FADE_START = 4;
	public static final int EVENT_FADE_END = 5;

	/** Held while the engine state is read or changed, so a suspend save sees one whole state. */
	public static final Object lock = new Object();
	/** Text the GL renderer shows in its debug overlay. */
	public static String debugMessage = "";

	private static final int CG_BUFFER_COUNT = 10;
	private static final int SAVE_VERSION = 5;
	private static final int STEP_LIMIT = 10000;
	private static int autoWait = 300;
	private static int frameRate = 30;
	private static int interpolation = 0;
	private static int okButton = 0;
	private static int cancelButton = 0;
	private static boolean windowFrameShown = false;
	private static IntRect windowFrame = null;
	private final byte[][] toneCurves = new byte[64][];
	public static AdvEngine current = null;

	/** CG buffers: first is what is shown, second what the next CGFADE shows. */
	SaveRecord[] layers;
	/** Per buffer usage bits; bit 4 makes the buffer follow the text window in the CG view. */
	CgBufferUsage layerSettings = new CgBufferUsage(new int[CG_BUFFER_COUNT]);

	private final int baseDepth;
	private final RenderBuffers work;
	private final SaveBuffer history = new SaveBuffer();
	private final SaveDataStream stream = new SaveDataStream(this);
	private final RequestFlags requests = new RequestFlags(this);
	private final FlagSet stateFlags = new FlagSet();
	private final ScriptCursor cursor = new ScriptCursor();
	private final EffectManager effectManager;
	private final EventManager eventManager;
	private final BackLogManager backLog = new BackLogManager();
	private final BackLogDataSet currentLog = new BackLogDataSet();
	private final EffectParams effectParams = new EffectParams();
	private final OffscreenRenderTask offscreenTask = new OffscreenRenderTask();

	private AbstractTextWindow textWindow = SimpleTextWindow.getInstance();
	private ChoiceList choiceList = DefaultChoiceList.getInstance();
	private FlagBase flagBase = DefaultFlag.getInstance();
	private TextProcessor textProcessor = TextProcessor.getInstance();
	private ExtraBase extra = null;
	private VibrationBase vibrations = new VibrationBase();

	private ScriptState state = ScriptState.NONE;
	private int mode = 0;
	private int markerId = -1;
	private int choiceVariable = -1;
	private int waitEffectType = 0;
	private int waitFrames = 0;
	private int autoFrames = 0;
	/** Characters the window shows of the page's text, which the auto mode's wait counts. */
	private int pageLength = 0;
	private boolean skipping = false;
	private boolean pressed = false;
	private boolean skipForced = false;
	private boolean blocked = false;
	private boolean loaded = true;
	private boolean logPending = false;
	private int[] scrollParams = null;
	private int screenOffsetX = 0;
	private int screenOffsetY = 0;
	private final int[] savedOffset = new int[2];
	private Texture screenTexture = null;
	private Sprite effectLayer = null;
	/** Tags MSGCOLOR and MSGSIZE put before the text of later messages. */
	private String colorTag = "";
	private String sizeTag = "";
	/** The movie MOVPLAY opens once its view shows; null once it is open. */
	private String moviePath = null;

	/**
	 * @param parent the scene that runs the engine
	 * @param layer the base draw layer: CG buffers sit just above it, effects and events below
	 */
	public AdvEngine(BaseScene parent, int layer) {
		super();
		this.baseDepth = layer;
		this.work = new RenderBuffers(this);
		this.layers = work.slots;
		this.effectManager = new EffectManager(this);
		this.eventManager = new EventManager(this, layer - 8);
		this.eventManager.init(6, 64, 512);
		this.textProcessor.setSettings(this);
		this.history.allocate(serialize(0, null), 32);
		resetFlags();
		current = this;
	}

	// ----------------------------------------------------------------------------------------
	// statics

	public static int getCgBufferCount() {
		return CG_BUFFER_COUNT;
	}

	public static int getDefaultId() {
		return Integer.MIN_VALUE;
	}

	public static void setAutoWait(int ms) {
		autoWait = ms;
	}

	/** Start-up settings the game sets (StartupTask): frames per second of the script clock. */
	public static void setFrameRate(int fps) {
		frameRate = fps;
	}

	public static void setInterpolation(int mode) {
		interpolation = mode;
	}

	/** Which keys confirm and cancel. */
	public static void setButtonConfig(int ok, int cancel) {
		okButton = ok;
		cancelButton = cancel;
	}

	/** The text window's frame (shown or not, and its rectangle). */
	public static void setWindowFrame(boolean shown, IntRect rect) {
		windowFrameShown = shown;
		windowFrame = rect;
	}

	/** A tone curve by id for the CG loads; null clears it. */
	public void setToneCurve(int id, byte[] curve) {
		if (id >= 0 && id < toneCurves.length) {
			toneCurves[id] = curve;
		}
	}

	/**
	 * The state at the last save point as a slot (title, last message, state bytes), which is
	 * what a save or a suspend stores; null without a running engine or before the first one.
	 */
	public static SaveSlot getCurrentSlot() {
		AdvEngine engine = current;
		if (engine == null || engine.history.getCurrent() == null) {
			return null;
		}
		synchronized (lock) {
			byte[] bytes = engine.history.getCurrent();
			SaveSlot slot = new SaveSlot(-1);
			slot.title = SysSaveData.getInstance().getTitle();
			slot.description = engine.getLastMessage();
			slot.savedDate = new Date();
			slot.thumbnail = Arrays.copyOf(bytes, bytes.length);
			slot.loaded = true;
			return slot;
		}
	}

	public static boolean hasBackLog() {
		AdvEngine engine = current;
		return engine != null && engine.backLog.getEntry(0) != null;
	}

	/** Message text for display: unicode escapes decoded, then the attached processor applied. */
	public static String convertText(String text, boolean raw) {
		AdvEngine engine = current;
		TextProcessor processor = engine == null ? TextProcessor.getInstance() : engine.textProcessor;
		text = processor.decodeUnicodeEscapes(text);
		return raw ? processor.processRaw(text) : processor.process(text);
	}

	// ----------------------------------------------------------------------------------------
	// plugins

	public void attach(AbstractTextWindow window) {
		textWindow = window == null ? SimpleTextWindow.getInstance() : window;
	}

	public void attach(ChoiceList list) {
		choiceList = list == null ? DefaultChoiceList.getInstance() : list;
	}

	public void attach(EventFactory factory) {
		eventManager.setEventFactory(factory);
	}

	public void attach(FlagBase flags) {
		flagBase = flags == null ? DefaultFlag.getInstance() : flags;
	}

	public void attach(TextProcessor processor) {
		textProcessor = processor == null ? TextProcessor.getInstance() : processor;
		textProcessor.setSettings(this);
	}

	public void attach(Effect effect) {
		if (effect != null) {
			effect.manager = effectManager;
			effectManager.register(effect);
		}
	}

	public void attach(ExtraBase extension) {
		extra = extension;
	}

	/** The vibration presets VIBRATION plays. */
	public void attach(VibrationBase presets) {
		vibrations = presets == null ? new VibrationBase() : presets;
	}

	public AbstractTextWindow getTextWindow() {
		return textWindow;
	}

	public TextProcessor getParser() {
		return textProcessor;
	}

	public BackLogManager getBackLogManager() {
		return backLog;
	}

	public BackLogDataSet getCurrentLogData() {
		return logPending ? currentLog : null;
	}

	// ----------------------------------------------------------------------------------------
	// state the manager polls

	public ScriptState getExecState() {
		return state;
	}

	public void setExecState(ScriptState state) {
		this.state = state;
	}

	public int getMode() {
		return mode;
	}

	public int getBaseDepth() {
		return baseDepth;
	}

	/** hidden: the player hid the window; textVisible: the text window is open. */
	public FlagSet getStateFlags() {
		return stateFlags;
	}

	public RequestFlags getInput() {
		return requests;
	}

	/** True while the script waits for the player: a message button or a choice. */
	public boolean isWaiting() {
		return state == ScriptState.WAITBUTTON || state == ScriptState.MSGSEL;
	}

	/** True while an event holds the script (between its START and END triggers). */
	public boolean isBlocked() {
		return blocked;
	}

	public boolean isFlagged() {
		return requests.isFlagged();
	}

	public boolean isAutoMode() {
		return requests.autoRequested;
	}

	public void setAutoMode(boolean auto) {
		requests.autoRequested = auto;
		autoFrames = 0;
	}

	public boolean isSkipping() {
		return skipping;
	}

	/** True when the player tapped or pressed a key to go on this frame. */
	public boolean isPressed() {
		return pressed;
	}

	public boolean isSkipForced() {
		return skipForced;
	}

	public void sendTrigger(int trigger) {
		switch (trigger) {
			case TRIGGER_START:
			case EVENT_FADE_START:
				blocked = true;
				break;
			default:
				blocked = false;
				break;
		}
	}

	public int getValue(int index) {
		return (index >= 0 && index < intVars.length) ? intVars[index] : 0;
	}

	public void setVariable(int index, int value) {
		if (index >= 0 && index < intVars.length) {
			intVars[index] = value;
		}
	}

	/** Event flags live in the global variables. */
	public void setFlag(int index, boolean value) {
		int[] global = SysSaveData.getInstance().slots;
		if (index >= 0 && index < global.length) {
			global[index] = value ? 1 : 0;
		}
	}

	public String getLabel(int index) {
		return (index >= 0 && index < stringVars.length) ? stringVars[index] : null;
	}

	public void setLabel(int index, String label) {
		if (index >= 0 && index < stringVars.length) {
			stringVars[index] = label;
		}
	}

	// ----------------------------------------------------------------------------------------
	// running

	/** Clears the run state and puts the script at its start; the loaded script is kept. */
	public void reset() {
		synchronized (lock) {
			resetState();
			effectManager.resetAll();
			eventManager.clearAll();
			choiceList.clear();
			textWindow.resetLayer(0);
			textWindow.reset();
			work.table.reset();
			for (int i = 0; i < layers.length; i++) {
				clearLayer(i);
			}
			history.resetIndex();
			cursor.reset();
			state = ScriptState.READY;
			mode = 0;
			markerId = -1;
			waitFrames = 0;
			autoFrames = 0;
			blocked = false;
			logPending = false;
			resetFlags();
			loaded = true;
		}
	}

	public void release() {
		synchronized (lock) {
			if (state == ScriptState.WAITMOVIE) {
				stopMovie();
			}
			effectManager.resetAll();
			eventManager.reset();
			if (choiceList.isActive()) {
				choiceList.stop();
			}
			for (int i = 0; i < layers.length; i++) {
				clearLayer(i);
			}
			work.releaseTextures();
			if (effectLayer != null) {
				effectLayer.close();
				effectLayer = null;
			}
			clearState();
			if (current == this) {
				current = null;
			}
		}
	}

	public void setBackground(Texture texture) {
		screenTexture = texture;
		if (effectLayer != null) {
			effectLayer.close();
			effectLayer = null;
		}
		if (texture != null && texture.isReady()) {
			effectLayer = new Sprite();
			effectLayer.initTexture(texture, baseDepth - 2);
			effectLayer.setEnabled(false);
		}
	}

	public Texture getScreenTexture() {
		return screenTexture;
	}

	/**
	 * Runs the script for this frame. The first call of a frame (resume false) advances the
	 * timers and reads the player's keys; later calls in the same frame only continue the script.
	 */
	public ScriptState execute(InputFlags input, boolean resume) {
		synchronized (lock) {
			if (!resume) {
				textWindow.update();
				effectManager.endFinished();
				eventManager.update();
				if (input != null) {
					pressed = input.isOkHeld() || input.isNextHeld();
					skipForced = input.isForceSkipHeld();
					skipping = input.isSkipHeld() || skipForced;
				}
			}
			switch (state) {
				case EOF:
				case RET_TITLE:
				case ERROR:
					return state;
				default:
					break;
			}
			if (blocked) {
				return state;
			}
			if (!resume && input != null && input.isRollbackHeld() && mode != MODE_H && isWaiting()) {
				rollback();
			} else {
				poll(input, resume);
			}
			if (state == ScriptState.READY || state == ScriptState.NONE) {
				run();
			}
			return state;
		}
	}

	private void poll(InputFlags input, boolean resume) {
		boolean press = !resume && input != null && !requests.isLocked() && (input.isOkHeld() || input.isNextHeld());
		switch (state) {
			case WAITBUTTON: {
				boolean advance = false;
				if (textWindow.isSettled()) {
					// Text still being revealed: a press or a skip shows it whole.
					if (press || skipping) {
						textWindow.stop();
					}
				} else if (press) {
					advance = true;
				} else if (skipping && isSkippable(cursor.index)) {
					advance = true;
				} else if (requests.autoRequested && !isVoicePlaying()) {
					if (!resume) {
						autoFrames++;
					}
					// The config's waits as its preview applies them: waitTime for each character, then
					// autoWaitTime; the game's autoWait when they give none.
					SaveData config = SysSaveData.getInstance().footer;
					int wait = config.waitTime * pageLength + config.autoWaitTime;
					advance = autoFrames >= EngineCore.toFrameCount(wait > 0 ? wait : autoWait);
				}
				if (advance) {
					markRead(cursor.index);
					cursor.waiting = false;
					autoFrames = 0;
					state = ScriptState.READY;
				}
				break;
			}
			case MSGSEL:
				pollChoice();
				break;
			case WAIT:
				if (!resume) {
					waitFrames--;
				}
				if (waitFrames <= 0 || (work.timer.skippable && (press || skipping))) {
					work.timer.reset();
					state = ScriptState.READY;
				}
				break;
			case WAITBGM:
				if (skipping || !isBgmPlaying()) {
					state = ScriptState.READY;
				}
				break;
			case WAITPCM:
				if (skipping || !(work.timer.channel == 0 ? isVoicePlaying() : isSePlaying(work.timer.channel))) {
					work.timer.reset();
					state = ScriptState.READY;
				}
				break;
			case WAITMSGCLOSE:
				if (skipping || !textWindow.isSettled()) {
					textWindow.stop();
					state = ScriptState.READY;
				}
				break;
			case CGFADE:
			case WAITSHAKE:
				if (!effectManager.isRunningType(waitEffectType) || effectManager.isOverlayType(waitEffectType)) {
					state = ScriptState.READY;
				} else if (skipping || press) {
					effectManager.resumeType(waitEffectType);
					state = ScriptState.READY;
				}
				break;
			case WAIT_RENDER_OFFSCRENN:
				if (offscreenTask.finished) {
					state = ScriptState.READY;
					startFade(!offscreenTask.failed);
				}
				break;
			case WAITFADE:
				startEffect();
				break;
			case WAITMOVIE:
				pollMovie(press, resume);
				break;
			case UPDATE:
				break;
			default:
				break;
		}
	}

	/** Executes instructions until a command waits, the script ends, or it fails. */
	private void run() {
		state = ScriptState.READY;
		cursor.counter = 0;
		while (state == ScriptState.READY) {
			if (!scriptData.inRange(programCounter)) {
				cursor.done = true;
				state = ScriptState.EOF;
				break;
			}
			if (!executeInstruction()) {
				if (state == ScriptState.READY) {
					LogUtil.error("AdvEngine: script stopped at [" + getFileName() + "] pc " + programCounter);
					state = ScriptState.ERROR;
				}
				break;
			}
			if (++cursor.counter >= STEP_LIMIT) {
				// A script that never waits still lets the frame end.
				break;
			}
		}
	}

	/** Back to the last save point; the page it shows again leaves the backlog. */
	private void rollback() {
		if (history.undo() && restore(history.getCurrent())) {
			backLog.seek(1);
			if (choiceList.isActive()) {
				choiceList.stop();
			}
			choiceList.clear();
			textWindow.resetLayer(0);
			textWindow.stop();
			logPending = false;
			state = ScriptState.READY;
		}
	}

	/** The movie's steps as the game's movie scene takes them: view, file, play to the end. */
	private void pollMovie(boolean press, boolean resume) {
		MoviePlayer movie = MoviePlayer.getInstance();
		if (moviePath != null) {
			if (!movie.isViewVisible()) {
				return;
			}
			String path = moviePath;
			moviePath = null;
			if (movie.openFile(path)) {
				int volume = SysSaveData.getInstance().footer.tintBlue;
				EngineCore.glFinishOnDraw = true;
				EngineCore.postEmptyMessage(23);
				movie.setVolume(volume, volume);
				return;
			}
			LogUtil.error("AdvEngine: movie not opened [" + path + "]");
		} else {
			if (!resume) {
				waitFrames++;
			}
			// A skippable movie ends on a press once 1.5 s have passed.
			if (!movie.isCompleted() && !(work.timer.skippable && press && waitFrames >= EngineCore.toFrameCount(1500))) {
				return;
			}
		}
		stopMovie();
		state = ScriptState.READY;
	}

	private void stopMovie() {
		moviePath = null;
		MoviePlayer.getInstance().stopIfPlaying();
		EngineCore.glFinishOnDraw = false;
		EngineCore.postEmptyMessage(22);
		MoviePlayer.getInstance().stopAndReset();
	}

	private void pollChoice() {
		if (choiceList.isActive()) {
			return;
		}
		int value = choiceList.getSelectedValue();
		if (value < 0) {
			// The list ended without a pick of its own: take its pending one (the script's default).
			ChoiceItem item = choiceList.getItem(choiceList.getPendingIndex());
			value = (item == null || !item.enabled) ? -1 : item.value;
		}
		if (value >= 0) {
			setVariable(choiceVariable, value);
			for (int i = 0; i < choiceList.getCount(); i++) {
				if (choiceList.getItem(i).value == value) {
					markRead(choiceList.getItem(i).index);
				}
			}
			choiceList.clear();
			state = ScriptState.READY;
		}
	}

	// ----------------------------------------------------------------------------------------
	// command hooks

	@Override
	boolean onCommand01(String text) {
		SysSaveData sys = SysSaveData.getInstance();
		sys.setTitles(text, sys.getSubtitle());
		work.table.saveName = text;
		return true;
	}

	@Override
	boolean onCommand02(String text, int first, int second) {
		SysSaveData sys = SysSaveData.getInstance();
		sys.setTitles(sys.getTitle(), text);
		work.table.chapter = first;
		return true;
	}

	/** PREFONT: draws the text's characters into the glyph cache ahead of the messages. */
	@Override
	boolean onStringArg(String text) {
		EngineCore.fontCache.cacheString(text);
		return true;
	}

	/** PRELOAD: reads a script into the script cache ahead of its far call or jump. */
	@Override
	boolean onStringOnly(String name) {
		byte[] data = readScript(name);
		if (data != null) {
			getStateStore().put(name, data, data.length);
		}
		return true;
	}

	/** FARCALL: runs label index of another script, returning here at FARRETURN. */
	@Override
	boolean onStringInt(String name, int index) {
		byte[] data = readScript(name);
		return data != null && enqueueScript(name, data.length, data, index);
	}

	/** FARRETURN: back to the caller; with no caller the script has ended. */
	@Override
	boolean onCommand0A() {
		if (!loadNextScript()) {
			cursor.done = true;
			state = ScriptState.EOF;
		}
		return true;
	}

	/** WAITBGM */
	@Override
	boolean onCommand0B(int value) {
		state = ScriptState.WAITBGM;
		return true;
	}

	/** SYSJUMP: leaves the script for the title. */
	@Override
	boolean onCommand0C(int value) {
		cursor.done = true;
		state = ScriptState.RET_TITLE;
		return true;
	}

	/** FARJUMP: continues at label index of another script. */
	@Override
	boolean onCommand0E(String name, int index) {
		byte[] data = readScript(name);
		return data != null && loadScriptAt(name, data.length, data, index);
	}

	/** WAIT: duration in ms; a non-zero second argument lets a press or skip end it. */
	@Override
	boolean onCommand0F(int duration, int skippable) {
		work.timer.reset();
		work.timer.state = ScriptState.WAIT;
		work.timer.duration = duration;
		work.timer.startTime = System.nanoTime();
		work.timer.skippable = skippable != 0;
		waitFrames = EngineCore.toFrameCount(duration);
		state = ScriptState.WAIT;
		return true;
	}

	/** MSG: appends text to a window layer (1 to 4); id is the message's read flag. */
	@Override
	boolean onCommand10(int layer, int id, String name, String text) {
		if (layer <= 0) {
			layer = 1;
		}
		name = name == null ? "" : convertText(name, true);
		text = text == null ? "" : convertText(text, false);
		pageLength += textWindow.appendText(layer, name, colorTag + sizeTag + text, !skipping);
		work.table.variables.setEntry(layer, name, text);
		currentLog.setLabel(layer - 1, name);
		currentLog.setValue(layer - 1, text);
		logPending = true;
		cursor.index = id;
		textWindow.setSpeed(SysSaveData.getInstance().footer.speedValue);
		textWindow.open();
		stateFlags.setTextVisible(true);
		if (skipping && isSkippable(id)) {
			textWindow.stop();
		}
		return true;
	}

	/** MSGSTART: a new page. The last page goes to the backlog. */
	@Override
	boolean isSaveAllowed() {
		if (logPending) {
			backLog.addEntryFromStrings(currentLog.getTitle(), labelsOf(currentLog), valuesOf(currentLog));
		}
		currentLog.reset();
		logPending = false;
		pageLength = 0;
		work.table.variables.reset();
		textWindow.resetLayer(0);
		return true;
	}

	/** MSGWAITBUTTON */
	@Override
	boolean isLoadAllowedUi() {
		cursor.waiting = true;
		autoFrames = 0;
		state = ScriptState.WAITBUTTON;
		return true;
	}

	/** MSGCLEAR */
	@Override
	boolean onCommand14(int layer) {
		textWindow.resetLayer(layer);
		return true;
	}

	/** MSGCOLOR: the colour (AARRGGBB) of later messages' text; white is the window's own. */
	@Override
	boolean isEffectAllowed(int color) {
		colorTag = String.format("[color=%08X]", color);
		return true;
	}

	/** MSGCLOSE */
	@Override
	boolean onCommand16() {
		textWindow.startClose(skipping);
		stateFlags.setTextVisible(false);
		state = ScriptState.WAITMSGCLOSE;
		return true;
	}

	/** MSGSIZE: the character size of later messages' text; 0 or less is the window's own. */
	@Override
	boolean isTransitionAllowed(int size) {
		sizeTag = size > 0 ? "[size=" + size + "]" : "";
		return true;
	}

	/** MSGFRAMETYPE */
	@Override
	boolean onCommand18(int value) {
		mode = value;
		return true;
	}

	/**
	 * MSGSEL: each item's id and text; the picked item's number goes to variable choiceParam. The
	 * item defaultSelection is the list's pending pick.
	 */
	@Override
	boolean onChoiceList(int choiceParam, int defaultSelection, int count, int[] ids, String[] texts) {
		return showChoices(choiceParam, defaultSelection, count, ids, texts, null);
	}

	/** MSGSELEX: as MSGSEL, an item whose option is 0 can't be picked. */
	@Override
	boolean onChoiceListWithValues(int choiceParam, int defaultSelection, int count, int[] ids, String[] texts, int[] options) {
		return showChoices(choiceParam, defaultSelection, count, ids, texts, options);
	}

	private boolean showChoices(int variable, int defaultSelection, int count, int[] ids, String[] texts, int[] options) {
		if (choiceList.isActive()) {
			choiceList.stop();
		}
		choiceList.clear();
		for (int i = 0; i < count; i++) {
			boolean enabled = options == null || options[i] != 0;
			choiceList.addItem(convertText(texts[i], false), enabled, ids[i], i);
		}
		choiceList.setPendingIndex(defaultSelection);
		choiceVariable = variable;
		choiceList.setLayer(baseDepth - 4);
		choiceList.start();
		state = ScriptState.MSGSEL;
		return true;
	}

	/** CGLOAD: the image for a buffer's next state. A missing file leaves the buffer empty. */
	@Override
	boolean onIntString(int layer, String file) {
		if (!isLayer(layer)) {
			return true;
		}
		LayerState next = layers[layer].second;
		next.reset();
		next.title = file;
		next.visible = file != null && file.length() > 0;
		if (next.visible && flagBase.isAvailable(file)) {
			flagBase.setFlag(file);
		}
		return true;
	}

	/** CGATTRIBUTE: 0 x, 1 y, 2 opacity, 3 scale (percent), 4 rotation, 5 z order, 6 visible. */
	@Override
	boolean onCommand21(int layer, int attribute, int value) {
		if (!isLayer(layer)) {
			return true;
		}
		LayerState next = layers[layer].second;
		switch (attribute) {
			case 0: next.posX = value; break;
			case 1: next.posY = value; break;
			case 2: next.opacity = value; break;
			case 3: next.scale = value; break;
			case 4: next.rotation = value; break;
			case 5: next.zOrder = value; break;
			case 6: next.visible = value != 0; break;
			default: break;
		}
		return true;
	}

	/**
	 * CGFADE: shows every buffer's next state through effect type over duration ms. The screen
	 * as it is is captured first, so the effect can show it over the new one.
	 */
	@Override
	boolean onCommand23(int type, int duration) {
		effectParams.setFromType(type, duration);
		boolean animate = effectParams.type != 0 && duration > 0 && !skipping && screenTexture != null;
		if (animate && EngineCore.glSurfaceView != null && EngineCore.gl != null) {
			offscreenTask.prepare(this, 134217727, baseDepth + 1, false);
			EngineCore.glSurfaceView.queueEvent2(offscreenTask);
			state = ScriptState.WAIT_RENDER_OFFSCRENN;
		} else {
			startFade(animate);
		}
		return true;
	}

	private void startFade(boolean animate) {
		int effectType = effectParams.type;
		if (animate) {
			effectManager.play(effectParams);
			effectManager.resetType(effectType);
		}
		for (int i = 0; i < layers.length; i++) {
			applyLayer(i);
		}
		if (animate) {
			waitEffectType = effectType;
			state = ScriptState.WAITFADE;
			startEffect();
		}
	}

	/** Starts the waited effect once it is prepared (a mask effect loads its mask first). */
	private void startEffect() {
		if (effectManager.prepareType(waitEffectType)) {
			effectManager.startType(waitEffectType);
			state = ScriptState.CGFADE;
		}
	}

	/** CGDEL */
	@Override
	boolean onCommand24(int layer) {
		if (isLayer(layer)) {
			layers[layer].second.reset();
		}
		return true;
	}

	/** CGMOVE: moves a shown buffer from (x0,y0) to (x1,y1) over duration ms. */
	@Override
	boolean onCommand25(int layer, int x0, int y0, int x1, int y1, int duration) {
		if (!isLayer(layer)) {
			return true;
		}
		setLayerPosition(layer, x0, y0);
		layers[layer].second.posX = x1;
		layers[layer].second.posY = y1;
		if (skipping || duration <= 0) {
			setLayerPosition(layer, x1, y1);
			return true;
		}
		EffectParams params = new EffectParams();
		params.setMove(layer, x0, y0, x1, y1, duration);
		effectManager.play(params);
		effectManager.startType(params.type);
		return true;
	}

	/** CGSCROLL: the scroll range and sizes the CG view uses. */
	@Override
	boolean onCommand26(int rangeX, int rangeY, int width, int height, int viewWidth, int viewHeight) {
		scrollParams = new int[] { rangeX, rangeY, width, height, viewWidth, viewHeight };
		return true;
	}

	/** BGMPLAY: file, play flag id, volume. */
	@Override
	boolean onStringIntInt(String file, int flagId, int volume) {
		if (flagId >= 0) {
			work.table.pendingSoundIds.add(Integer.valueOf(flagId));
			work.table.flushSounds(SysSaveData.getInstance());
		}
		work.table.bgmOn = true;
		AudioManager audio = EngineCore.soundManager;
		if (audio != null && audio.bgmPlayer != null) {
			if (audio.playBgm(file)) {
				audio.fadeBgm(0, -1, volume, false);
			} else {
				LogUtil.error("AdvEngine: BGM not played [" + file + "]");
			}
		}
		return true;
	}

	/** BGMSTOP: fade time in ms. */
	@Override
	boolean onCommand31(int fadeMs) {
		work.table.bgmOn = false;
		AudioManager audio = EngineCore.soundManager;
		if (audio != null && audio.bgmPlayer != null) {
			if (fadeMs > 0 && !skipping) {
				audio.fadeBgm(fadeMs, -1, 0, true);
			} else {
				audio.setBgmVolume(0);
			}
		}
		return true;
	}

	/** BGMVOLUME: volume in percent (under the config's BGM volume), fade time in ms. */
	@Override
	boolean onCommand32(int volume, int fadeMs) {
		AudioManager audio = EngineCore.soundManager;
		if (audio != null && audio.bgmPlayer != null) {
			audio.fadeBgm(fadeMs, -1, volume, false);
		}
		return true;
	}

	/** PCMPLAY: channel 0 is the voice, 1 and 2 sound effects. */
	@Override
	boolean onNamedInt(int channel, String file, int flagId) {
		AudioManager audio = EngineCore.soundManager;
		if (flagId >= 0) {
			work.table.pendingSoundIds.add(Integer.valueOf(flagId));
			work.table.flushSounds(SysSaveData.getInstance());
		}
		if (audio == null || skipping) {
			return true;
		}
		boolean played = false;
		if (channel == 0) {
			work.table.voiceOn = true;
			currentLog.setTitle(file);
			played = audio.voicePlayer != null && audio.playVoice(file);
		} else if (audio.sePlayers != null) {
			work.table.seEnabled = true;
			played = audio.loadAndPlaySe(channel, file);
		}
		if (!played) {
			LogUtil.error("AdvEngine: PCM not played [" + file + "]");
		}
		return true;
	}

	/** PCMSTOP */
	@Override
	boolean onCommand39(int channel, int fadeMs) {
		AudioManager audio = EngineCore.soundManager;
		if (audio == null) {
			return true;
		}
		if (channel == 0) {
			audio.setVoiceVolumeFade(fadeMs);
		} else if (audio.sePlayers != null) {
			audio.fadeOutSe(channel, fadeMs);
		}
		return true;
	}

	/** PCMVOLUME: channel, volume in percent (under the config's volume), fade time in ms. */
	@Override
	boolean onCommand3A(int channel, int volume, int fadeMs) {
		AudioManager audio = EngineCore.soundManager;
		if (audio == null) {
			return true;
		}
		if (channel == 0) {
			if (audio.voicePlayer != null) {
				audio.voicePlayer.fadeTo(-1, volume, fadeMs, false, 0);
			}
		} else if (audio.sePlayers != null) {
			audio.fadeSe(channel, fadeMs, -1, volume, false);
		}
		return true;
	}

	/** WAITPCM */
	@Override
	boolean onCommand3B(int channel, int pcmId) {
		work.timer.waitPcmStop(channel, pcmId, "");
		state = ScriptState.WAITPCM;
		return true;
	}

	/** EF_SHAKE: mode, strength, duration ms. */
	@Override
	boolean onCommand40(int mode, int strength, int duration) {
		if (skipping || duration <= 0) {
			return true;
		}
		EffectParams params = new EffectParams();
		params.type = 2;
		params.mode = mode;
		params.value = strength;
		params.duration = duration;
		effectManager.play(params);
		effectManager.startType(2);
		waitEffectType = 2;
		state = ScriptState.WAITSHAKE;
		return true;
	}

	/** VIBRATION: plays a vibration preset when the vibration setting is on. */
	@Override
	boolean onCommand41(int preset, int key) {
		if (SysSaveData.getInstance().footer.flagOne) {
			VibrationControl.getInstance().start(vibrations.findPreset(preset, key));
		}
		return true;
	}

	/** MOVPLAY: plays a movie file of the data folder; non-zero skippable lets a press end it. */
	@Override
	boolean onCommand44(String file, int skippable) {
		if (skipping || !MoviePlayer.getInstance().showWindow()) {
			return true;
		}
		moviePath = EngineCore.sdDataPath + file;
		work.timer.skippable = skippable != 0;
		waitFrames = 0;
		state = ScriptState.WAITMOVIE;
		return true;
	}

	/** EVENT_MEMREAD: slot's data word into a variable. */
	@Override
	boolean onCommand49(int slot, int index, int variable) {
		int[] data = eventManager.getSlotData(slot);
		setVariable(variable, (data != null && index >= 0 && index < data.length) ? data[index] : 0);
		return true;
	}

	/** EVENT_MEMWRITE */
	@Override
	boolean onCommand4A(int slot, int index, int value) {
		int[] data = eventManager.getSlotData(slot);
		if (data != null && index >= 0 && index < data.length) {
			data[index] = value;
		}
		return true;
	}

	/** EVENT_EXEC: starts an event in a slot; a negative id ends the slot's event. */
	@Override
	boolean onCommand4B(int slot, int eventId) {
		if (eventId < 0) {
			eventManager.clearSlot(slot);
		} else if (!eventManager.startEvent(slot, eventId)) {
			LogUtil.error("AdvEngine: no event [" + eventId + "]");
		}
		return true;
	}

	/** Save point: the rollback history takes the state here. */
	@Override
	boolean onCommandF1(int id) {
		markerId = id;
		work.table.scriptPos = id;
		history.saveDiff(0, this);
		SaveDataManager.stale = true;
		return true;
	}

	// ----------------------------------------------------------------------------------------
	// CG buffers

	private boolean isLayer(int layer) {
		return layer >= 0 && layer < layers.length;
	}

	private int layerDepth(int layer) {
		return baseDepth + layers.length - layer;
	}

	private void clearLayer(int layer) {
		LayerState shown = layers[layer].first;
		if (shown.surface != null) {
			shown.surface.close();
		}
		if (shown.texture != null) {
			shown.texture.release();
		}
		shown.reset();
		layers[layer].second.reset();
		work.textures[layer * 2] = null;
		work.images[layer * 2] = null;
	}

	/** Makes a buffer's next state the shown one, loading its image when it changed. */
	private void applyLayer(int layer) {
		LayerState shown = layers[layer].first;
		LayerState next = layers[layer].second;
		boolean sameImage = shown.title == null ? next.title == null : shown.title.equals(next.title);
		Texture texture = shown.texture;
		Sprite sprite = shown.surface;
		if (!sameImage || !next.visible) {
			if (sprite != null) {
				sprite.close();
			}
			if (texture != null) {
				texture.release();
			}
			texture = null;
			sprite = null;
			if (next.visible && next.title != null) {
				texture = new Texture();
				if (!texture.load(next.title)) {
					LogUtil.error("AdvEngine: CG not loaded [" + next.title + "]");
					texture = null;
				} else {
					sprite = new Sprite();
					sprite.initTexture(texture, layerDepth(layer));
				}
			}
		}
		shown.title = next.title;
		shown.visible = next.visible;
		shown.posX = next.posX;
		shown.posY = next.posY;
		shown.opacity = next.opacity;
		shown.scale = next.scale;
		shown.rotation = next.rotation;
		shown.zOrder = next.zOrder;
		shown.texture = texture;
		shown.surface = sprite;
		work.textures[layer * 2] = texture;
		work.images[layer * 2] = sprite;
		updateSprite(layer);
	}

	private void updateSprite(int layer) {
		LayerState shown = layers[layer].first;
		Sprite sprite = shown.surface;
		if (sprite != null) {
			sprite.setOffset(shown.posX + shown.offsetX + screenOffsetX, shown.posY + shown.offsetY + screenOffsetY);
			sprite.setAlpha(shown.opacity);
			sprite.setScale(shown.scale / 100.0f);
			sprite.setRotation(shown.rotation);
			sprite.setEnabled(shown.visible);
		}
	}

	public void getLayerPosition(int layer, int[] position) {
		if (isLayer(layer)) {
			position[0] = layers[layer].first.posX;
			position[1] = layers[layer].first.posY;
		}
	}

	public void setLayerPosition(int layer, int x, int y) {
		if (isLayer(layer)) {
			layers[layer].first.posX = x;
			layers[layer].first.posY = y;
			updateSprite(layer);
		}
	}

	public void setLayerX(int layer, int x) {
		if (isLayer(layer)) {
			setLayerPosition(layer, x, layers[layer].first.posY);
		}
	}

	public void setLayerY(int layer, int y) {
		if (isLayer(layer)) {
			setLayerPosition(layer, layers[layer].first.posX, y);
		}
	}

	public int getLayerAlpha(int layer) {
		return isLayer(layer) ? layers[layer].first.opacity : 0;
	}

	public void setLayerAlpha(int layer, int alpha) {
		if (isLayer(layer)) {
			layers[layer].first.opacity = alpha < 0 ? 0 : (alpha > 255 ? 255 : alpha);
			updateSprite(layer);
		}
	}

	/** Scale in percent (100 is the image's size). */
	public float getLayerScale(int layer) {
		return isLayer(layer) ? layers[layer].first.scale : 100;
	}

	public void setLayerScale(int layer, float scale) {
		if (isLayer(layer)) {
			layers[layer].first.scale = scale;
			updateSprite(layer);
		}
	}

	public int getLayerRotation(int layer) {
		return isLayer(layer) ? layers[layer].first.rotation : 0;
	}

	public void setLayerRotation(int layer, int degrees) {
		if (isLayer(layer)) {
			layers[layer].first.rotation = degrees;
			updateSprite(layer);
		}
	}

	/** Turns the buffer's sprite about its X axis (motions; the buffer keeps only its Z rotation). */
	public void setLayerRotationX(int layer, int degrees) {
		if (isLayer(layer) && layers[layer].first.surface != null) {
			layers[layer].first.surface.setRotationX(degrees);
		}
	}

	/** Turns the buffer's sprite about its Y axis. */
	public void setLayerRotationY(int layer, int degrees) {
		if (isLayer(layer) && layers[layer].first.surface != null) {
			layers[layer].first.surface.setRotationY(degrees);
		}
	}

	/** The buffer's z order (its draw priority among the buffers). */
	public int getLayer(int layer) {
		return isLayer(layer) ? layers[layer].first.zOrder : 0;
	}

	/** The buffer's usage flags (CgBufferUsage), which the motions save with a layer. */
	public int getAnimFlags(int layer) {
		return layerSettings.usageAt(layer);
	}

	public void setLayerFlags(int layer, int flags) {
		if (isLayer(layer) && layerSettings.table != null && layer < layerSettings.table.length) {
			layerSettings.table[layer] = flags;
		}
	}

	public void setLayerVisible(int layer, boolean visible) {
		if (isLayer(layer)) {
			layers[layer].first.visible = visible;
			updateSprite(layer);
		}
	}

	/** The offset added to a buffer's position (motions move it apart from the script). */
	public void setLayerOffset(int layer, int x, int y) {
		if (isLayer(layer)) {
			layers[layer].first.offsetX = x;
			layers[layer].first.offsetY = y;
			updateSprite(layer);
		}
	}

	/** Shake: moves every buffer's sprite by (x, y); bit 1 of mask takes x, bit 4 takes y. */
	public void setScreenOffset(int x, int y, int mask, boolean reset) {
		screenOffsetX = (mask & 1) != 0 ? x : 0;
		screenOffsetY = (mask & 4) != 0 ? y : 0;
		for (int i = 0; i < layers.length; i++) {
			updateSprite(i);
		}
	}

	public void resetScreenOffset() {
		setScreenOffset(0, 0, 0, true);
	}

	/** The CG view's drag: moves the buffers that do not fade with the text window (usage bit 4). */
	public void setScroll(int x, int y) {
		for (int i = 0; i < layers.length; i++) {
			if ((layerSettings.usageAt(i) & 4) == 0) {
				layers[i].first.offsetX = x;
				layers[i].first.offsetY = y;
				updateSprite(i);
			}
		}
	}

	public void refreshView() {
		for (int i = 0; i < layers.length; i++) {
			layers[i].first.offsetX = 0;
			layers[i].first.offsetY = 0;
			updateSprite(i);
		}
	}

	/** Starts a CG view scroll with the last CGSCROLL sizes; false when the script set none. */
	public boolean attachScroller(ScrollController scroller) {
		if (scrollParams == null) {
			return false;
		}
		scroller.start(scrollParams[0], scrollParams[1], scrollParams[2], scrollParams[3], scrollParams[4], scrollParams[5]);
		return true;
	}

	public Texture getOffscreenTexture() {
		return screenTexture;
	}

	/** The capture is drawn without the shake offset; popTransform puts it back. */
	public void pushTransform() {
		savedOffset[0] = screenOffsetX;
		savedOffset[1] = screenOffsetY;
		setScreenOffset(0, 0, 0, false);
	}

	public void popTransform() {
		setScreenOffset(savedOffset[0], savedOffset[1], 1 | 4, false);
	}

	public void setEffectLayerAlpha(int alpha) {
		if (effectLayer != null) {
			effectLayer.setAlpha(alpha);
		}
	}

	public void setEffectLayerEnabled(boolean enabled) {
		if (effectLayer != null) {
			effectLayer.setEnabled(enabled);
		}
	}

	public void finishMaskEffect() {
		setEffectLayerEnabled(false);
	}

	// ----------------------------------------------------------------------------------------
	// state bytes: header, game state, CG buffers, VM, events

	private int tableOffset() {
		return stream.writeHeader(SAVE_VERSION, null);
	}

	private int layersOffset() {
		return tableOffset() + work.table.write(null);
	}

	private int vmOffset() {
		return layersOffset() + SaveRecord.sizeOf(SAVE_VERSION) * layers.length;
	}

	private int eventOffset() {
		return vmOffset() + writeSaveData(1, SAVE_VERSION, null, 0);
	}

	/** Writes the whole state into data, or returns its size when data is null. */
	public int serialize(int flags, byte[] data) {
		int size = eventOffset() + eventManager.save(null, 0);
		if (data == null) {
			return size;
		}
		Arrays.fill(data, (byte) 0);
		stream.version = SAVE_VERSION;
		stream.setBuffer(data, 0);
		stream.writeHeader(SAVE_VERSION, stream.output);
		stream.setBuffer(data, tableOffset());
		work.table.write(stream);
		int offset = layersOffset();
		for (int i = 0; i < layers.length; i++) {
			stream.setBuffer(data, offset);
			layers[i].Write(stream);
			offset += SaveRecord.sizeOf(SAVE_VERSION);
		}
		// The saved position is the last save point's marker; loading finds it again.
		writeSaveData(markerId, SAVE_VERSION, data, vmOffset());
		eventManager.save(data, eventOffset());
		return size;
	}

	private boolean restore(byte[] data) {
		if (data == null) {
			return false;
		}
		stream.setBuffer(data, 0);
		if (!stream.readHeader(stream.input)) {
			return false;
		}
		stream.setBuffer(data, tableOffset());
		boolean result = work.table.read(stream);
		int layerOffset = layersOffset();
		for (int i = 0; i < layers.length; i++) {
			SaveRecord record = new SaveRecord();
			stream.setBuffer(data, layerOffset + SaveRecord.sizeOf(SAVE_VERSION) * i);
			result &= record.read(stream);
			layers[i].second.reset();
			copyLayer(record.first, layers[i].second);
			applyLayer(i);
			copyLayer(record.second, layers[i].second);
		}
		result &= loadSaveData(SAVE_VERSION, data, vmOffset());
		result &= eventManager.restore2(data, eventOffset());
		markerId = work.table.scriptPos;
		return result;
	}

	private static void copyLayer(LayerState from, LayerState to) {
		to.title = from.title;
		to.visible = from.visible;
		to.posX = from.posX;
		to.posY = from.posY;
		to.opacity = from.opacity;
		to.scale = from.scale;
		to.rotation = from.rotation;
		to.zOrder = from.zOrder;
	}

	/** Loads saved state bytes (a slot's data); isLoaded() then reports the result. */
	public void setSaveImage(byte[] data) {
		synchronized (lock) {
			loaded = false;
			if (restore(data)) {
				textWindow.resetLayer(0);
				history.resetIndex();
				state = ScriptState.READY;
				loaded = true;
			} else {
				LogUtil.error("AdvEngine: save data not loaded");
				state = ScriptState.ERROR;
				loaded = true;
			}
		}
	}

	public boolean isLoaded() {
		return loaded;
	}

	/** A script int variable as stored in state bytes (a slot's data) at offset. */
	public int getLocalValue(byte[] data, int offset, int index) {
		return readSaveData(SAVE_VERSION, data, offset + vmOffset(), index);
	}

	// ----------------------------------------------------------------------------------------
	// helpers

	private byte[] readScript(String name) {
		CacheData cached = getStateStore().getData(name);
		byte[] data = cached != null ? cached.bytes : FileLoader.read(name);
		if (data == null) {
			LogUtil.error("AdvEngine: no script [" + name + "]");
		}
		return data;
	}

	/** Skip passes read messages; unread ones too when forced or when the skip mode setting is 1. */
	private boolean isSkippable(int id) {
		return skipForced || SysSaveData.getInstance().footer.windowStyle != 0 || isRead(id);
	}

	private boolean isRead(int id) {
		SysSaveData sys = SysSaveData.getInstance();
		return id >= 0 && id < sys.bodyBuffer.getSize() && sys.bodyBuffer.get(id);
	}

	private void markRead(int id) {
		SysSaveData sys = SysSaveData.getInstance();
		if (id >= 0 && id < sys.bodyBuffer.getSize()) {
			sys.bodyBuffer.set(id, true);
		}
	}

	private boolean isVoicePlaying() {
		AudioManager audio = EngineCore.soundManager;
		return audio != null && audio.canPlayVoice();
	}

	private boolean isSePlaying(int channel) {
		AudioManager audio = EngineCore.soundManager;
		return audio != null && audio.isSeReady(channel);
	}

	private boolean isBgmPlaying() {
		AudioManager audio = EngineCore.soundManager;
		return audio != null && audio.canPlayBgm();
	}

	private String getLastMessage() {
		for (int i = 3; i >= 0; i--) {
			String text = work.table.variables.messages[i];
			if (text != null) {
				return text;
			}
		}
		return null;
	}

	private void resetFlags() {
		stateFlags.clearFlags();
		stateFlags.setHidden(false);
		stateFlags.setTextVisible(false);
	}

	private static String[] labelsOf(BackLogDataSet data) {
		String[] labels = new String[4];
		for (int i = 0; i < 4; i++) {
			labels[i] = data.getLabel(i);
		}
		return labels;
	}

	private static String[] valuesOf(BackLogDataSet data) {
		String[] values = new String[4];
		for (int i = 0; i < 4; i++) {
			values[i] = data.getValue(i);
		}
		return values;
	}
}
