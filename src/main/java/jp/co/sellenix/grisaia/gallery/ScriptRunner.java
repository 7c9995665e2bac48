/*
 * Runs one scenario script as a scene task. execute sets the activity state, builds the script
 * manager and its plugins, and waits frame by frame for each part to become ready. It then loads
 * the script file and hands control to the manager. An overlay ramps in over 15 frames before the
 * run and a black one ramps in after it while sound fades out, and then every part is detached and
 * released. A TitleTask parent's fromMode decides whether this is a replay, which changes the
 * activity state and the values passed into the script.
 */
package jp.co.sellenix.grisaia.gallery;

import jp.co.sellenix.advsys.AdvEngine;
import jp.co.sellenix.advsys.ScriptState;
import jp.co.sellenix.advsys.TaskAdvSysManager;
import jp.co.sellenix.advsys.control.ScreenFilter;
import jp.co.sellenix.advsys.control.IconControl;
import jp.co.sellenix.advsys.event.EventFactory;
import jp.co.sellenix.advsys.text.AbstractTextWindow;
import jp.co.sellenix.advsys.ui.AdvAction;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.io.FileLoader;
import jp.co.sellenix.androidlib.scene.BaseScene;
import jp.co.sellenix.androidlib.util.LogUtil;
import jp.co.sellenix.grisaia.GrisaiaActivity;
import jp.co.sellenix.grisaia.billing.EventTable;
import jp.co.sellenix.grisaia.data.CurveTable;
import jp.co.sellenix.grisaia.data.EffectPlugin;
import jp.co.sellenix.grisaia.data.FileList;
import jp.co.sellenix.grisaia.data.MessageWindow;
import jp.co.sellenix.grisaia.data.NameTokenReplacer;
import jp.co.sellenix.grisaia.data.SelectionScene;
import jp.co.sellenix.grisaia.data.ShakeEffect;

/**
 * シナリオ管理
 */

public class ScriptRunner extends BaseScene {
	/** true の場合、開始時のフェード色を白にする */
	static public boolean highlight = false;

	/**
	 * Default script path; the constructor keeps it when given a null name, and setScript replaces
	 * it.
	 */
	private String scriptPath = "scr/op.psb";

	/**
	 * Set via setValue; written into script variable 1500 only when the parent is in a replay
	 * mode, and included in the start log.
	 */
	private int value = 0;
	
	/** 終了時に解放するトーンカーブのID */
	private final int[] toneCurveIds = {
		21,
		30,
	};

	/** トーンカーブのファイル */
	private final String [] toneCurvePaths =
	{
		"sys/tonecurve/tcdata022.amp",
		"sys/tonecurve/tcdata030.amp",
	};
	
	private Sprite overlay = new Sprite();
	private TitleTask gameState = null;
	
	public ScriptRunner(BaseScene parent, String scriptName) {
		super(parent);
        if (scriptName != null)
        	scriptPath = scriptName;
		// gameState stays null unless the parent is a TitleTask, so every replay check below is
		// skipped for other parents.
		this.gameState = (parent instanceof TitleTask)? (TitleTask)parent : null;
	}

	/**
	 * トーンカーブを解放する
	 */
	private final void releaseTones(AdvEngine engine) {
		// Sets each listed tone curve ID (21 and 30) to null on the engine, then requests a
		// garbage collection.
		final int CNT = this.toneCurveIds.length;

		for (int i=0; i<CNT; ++i) {
			engine.setToneCurve(this.toneCurveIds[i], null);
		}
		System.gc();
	}

	/** 実行するシナリオ名を取得
	* @return 実行するシナリオ名
	*/
	public String getInstance() {
		return this.scriptPath;
	}

	/** シナリオ選択の値を設定する
	* @param value シナリオ選択の値
	*/
	public void setValue(int value) {
		this.value = value;
	}

	/** 実行するシナリオ名を設定
	* @param fName シナリオ名
	*/
	public void setScript(String fName) {
		this.scriptPath = fName;
	}

	@Override
	protected void execute() {
		// InADV is set first and is then replaced by ReplayA when fromMode is WAIT_SCENEMODE, or
		// by ReplayB when it is WAIT_MOVIEMMODE.
		GrisaiaActivity.setState(AdvAction.InADV);
		
		if (null != this.gameState) {
			if (this.gameState.fromMode == TaskState.WAIT_SCENEMODE)
				GrisaiaActivity.setState(AdvAction.InADVReplayA);
			if (this.gameState.fromMode == TaskState.WAIT_MOVIEMMODE)
				GrisaiaActivity.setState(AdvAction.InADVReplayB);
		}

		int layer = getLayer();
		TaskAdvSysManager manager = new TaskAdvSysManager(this);
        MessageWindow msgwnd = new MessageWindow();
        SelectionScene selscene = new SelectionScene();
        
        EventTable eventtab = new EventTable();
        FileList fileAlias = FileList.instance;

        IconControl clock = new IconControl(695, 5);

		ShakeEffect shake = new ShakeEffect();

		EffectPlugin effect = new EffectPlugin();
		
        PurchaseFlow payshop = new PurchaseFlow(this);

		manager.setLayer(layer-32);
		// When getInstance returns false, execute ends here without loading, running or releasing
		// anything.
		if (manager.getInstance()) {
			msgwnd.show();
			// メッセージウインドの準備待ち
			while (msgwnd.updateCursor() == false) {
				if (canContinue() == false) break;
				yieldNode();
			}

			// 選択肢の準備待ち
			selscene.initOverlay();
			while (selscene.isReady() == false) {
				if (canContinue() == false) break;
				yieldNode();
			}
			
			payshop.loadSaveTexture();
			payshop.setLayer(manager.getScene().getBaseDepth()-32);
			while (!payshop.createLayers()) {
				if (!canContinue()) break;
				yieldNode();
			}
			
			manager.setSaveLoadScreen(payshop);

			eventtab.isFinished();
			fileAlias.load();

			clock.init();
			while (clock.tryPrepare() == false) {
				if (canContinue() == false) break;
				yieldNode();
			}

			AdvEngine scene = manager.getScene();
			scene.attach(msgwnd);
			scene.attach(eventtab);
			scene.attach(selscene);
			scene.attach(fileAlias);
			scene.attach(NameTokenReplacer.getInstance4());
			scene.attach(shake);
			scene.attach(effect);
			scene.attach(CurveTable.getInstance());
			selscene.setCallback(scene); // スクリプトエンジンにコールバックを渡す

			manager.setScreenFilter(clock);
			manager.setConfigScreen(new CgConfig(this));

			// スクリプトの読み込み
			int fileLength;
			String tmpFileName = getInstance();

			// A null result takes the else branch, which detaches and releases the same parts
			// except for releaseTones and eventtab.update.
			byte [] scriptData = FileLoader.read(tmpFileName);
			if (scriptData != null) {
				fileLength = scriptData.length;
				
				manager.loadScriptData(tmpFileName, fileLength, scriptData);

				// スキップを有効にする
				manager.setSkipEnabled(true);

				// highlight が true の場合は白、それ以外は黒でフェードする
				int whiteVal = ScriptRunner.highlight ? 255 : 0;
				// The overlay covers the logical viewport plus a 10-pixel margin on every side,
				// hence the offset of -10.
				this.overlay.initSize( EngineCore.viewport.getLogicalWidth()+10*2, EngineCore.viewport.getLogicalHeight()+10*2, 64);
				this.overlay.setOffset(-10, -10);
				this.overlay.setRgb(whiteVal, whiteVal, whiteVal);
				this.overlay.setAlpha(0);
				this.overlay.setEnabled(true);
				// 中断中はフレームを進めない
				for (int f=0; f<15; ) {
					if (canContinue() == false) break;
					yieldNode();
					if (consumeNextRequest()) continue;
					// Alpha steps as f*255/15: 0, 17, 34 and so on up to 238 at f=14, so the line
					// after the loop sets the full 255.
					int a =  f * 255/15;
					this.overlay.setAlpha(a);
					++f;
				}
				this.overlay.setAlpha(255);
				// Once the overlay is opaque, the clear colour takes the same value, and after one
				// more frame the overlay is hidden.
				EngineCore.viewport.setClearColor(whiteVal, whiteVal, whiteVal);
					
				yieldNode();
				this.overlay.setEnabled(false);
				// 回想モードから来た場合
				if(null != gameState && (gameState.fromMode == TaskState.WAIT_SCENEMODE || gameState.fromMode == TaskState.WAIT_MOVIEMMODE)){
					manager.getScene().setVariable(1500, value);
					manager.getScene().setFlag(100, true);
				}

				// 処理をスクリプト管理へ移譲する
				LogUtil.info("script = " + this.scriptPath + ", val = " + this.value);

				manager.start();
				// The loop ends when canContinue is false, the status is RET_TITLE or EOF, the
				// manager stops, or the activity state becomes ReturnTtile; the checks run after
				// each yielded frame.
				while (manager.isActive()) {
					if (canContinue() == false) break;
					yieldNode();
					
					boolean finish = false;
					ScriptState status = manager.getScriptStatus();
					finish |= status == ScriptState.RET_TITLE;
					finish |= status == ScriptState.EOF;
					finish |= !manager.isActive();
					finish |= GrisaiaActivity.getState() == AdvAction.ReturnTtile;
					
					if (true == finish) break;
				}

				manager.getScene().setFlag(100, false);

				// 黒でフェードアウト
				this.overlay.setAlpha(0);
				this.overlay.setRgb(0, 0,0);
				this.overlay.setEnabled(true);

				// The sound fade starts together with the black overlay ramp, and this ramp counts
				// every frame, unlike the fade-in, which skips frames where consumeNextRequest
				// returns true.
				EngineCore.soundManager.fadeOutAll(499);
				for (int f=0; f<15; ++f) {
					if (canContinue() == false) break;
					yieldNode();
					this.overlay.setAlpha(f*255/15);
				}
				this.overlay.setAlpha(255);
				EngineCore.viewport.setClearColor(0, 0, 0);
					
				yieldNode();

				// 片付け
				manager.stop();
				// This wait has no canContinue check, so cleanup starts only after the manager
				// reports inactive.
				while (manager.isActive()) {
					yieldNode();
				}

				LogUtil.debug("Release AdvSys on TaskAdv. manager.isRun()==" + manager.isActive());
				AdvEngine advengine = manager.getScene();
				if (null != advengine) {
					// The casts select which attach overload receives null, detaching the text
					// window and the event factory.
					advengine.attach((AbstractTextWindow)null);
					advengine.attach((EventFactory)null);
					this.releaseTones(advengine);
				}
				payshop.releaseResources();
				msgwnd.release();
				eventtab.update();
				manager.setScreenFilter((ScreenFilter)null);

				manager.setConfigScreen(null);
				clock.release();
				manager.releaseScene();
				this.overlay.release();
				LogUtil.debug("end of TaskAdv");

			} else {
				LogUtil.error("スクリプトファイルの読み込みに失敗しました[" + tmpFileName + "]");
				scene.attach((AbstractTextWindow)null);
				scene.attach((EventFactory)null);
				payshop.releaseResources();
				msgwnd.release();
				manager.setScreenFilter((ScreenFilter)null);
				manager.setConfigScreen(null);
				clock.release();
				manager.releaseScene();
				this.overlay.release();
			}

		}

	}

}
