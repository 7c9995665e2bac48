/*
 * A scene that drives the game task set through setGameTask. execute calls runTask again as long
 * as a reset was requested during the previous run. runTask starts the task, calls onStep once per
 * yielded frame until the task ends or a reset arrives, stops it, waits up to 60 frames for it to
 * go inactive, then calls onUpdate.
 */
package jp.co.sellenix.androidlib;

import jp.co.sellenix.androidlib.scene.BaseScene;
import jp.co.sellenix.androidlib.util.LogUtil;

public abstract class GameLoop extends BaseScene {

	public GameLoop(BaseScene parent) {
		super(parent);
	}

	protected abstract boolean getInstance();
	
	protected abstract void onUpdate();
	
	protected abstract void onStep();

	@Override
	protected final void execute() {
		do {
			// Cleared before each run, so a reset requested while a run is in progress causes one
			// more run.
			resetRequested = false;
			runTask();
		} while (canContinue() && resetRequested);
	}
	
	private void runTask(){
		if (!getInstance() || shouldStop()) {
			return;
		}

		/* 実行タスク：設定されていなければここでエラー */
		if (gameTask == null) {
			LogUtil.error("ゲームの起動タスクが設定されていません");
		} else {
			{/* メインループ */
				gameTask.start();
			
				while (canContinue() && gameTask.isActive() && !resetRequested) {
					yieldNode();
	
					onStep();
				}
	
				if (EngineCore.debugMode && resetRequested) {
					LogUtil.info("リセット要求が来ました。");
				}
			
				gameTask.stop();			
			}

			{/* Finish */
				int frameCount = 0;
				// Limits the wait to 60 frames when the task stays active after stop, so a task
				// that never finishes cannot hold the loop forever.
				while (frameCount < 60 && gameTask.isActive()) {
					yieldNode();

					frameCount++;
				}
	
				if (EngineCore.debugMode) {
					LogUtil.debug("ゲームタスク終了までに" + frameCount + "フレーム待ちました");
				}
			}
		}
		
		this.onUpdate();
	}
	
	/**
	 * ゲーム全体の初期化処理をきめときます
	 */
	public void setGameTask(BaseScene task){
		this.gameTask = task;
	}
	private boolean resetRequested = false;
	private BaseScene gameTask = null;

	public void requestReset() {
		resetRequested = true;
	}
}
