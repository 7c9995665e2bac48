/*
 * Runs one event as its own scene. It inits the event, and if getInstance and start both succeed,
 * yields until the event goes inactive, stops it, waits again, and inits it once more.
 */
package jp.co.sellenix.advsys.event;

import jp.co.sellenix.androidlib.scene.BaseScene;

/**
 * フレーム更新用
 */
public class EventUpdater extends BaseScene {

	/**
	 * 実行対象のイベント
	 */
	BaseEvent event = null;
	
	/**
	 * コンストラクタ
	 * @param event 実行対象のイベント
	 */
	public EventUpdater(BaseEvent event) {
		super(null);
		this.event = event;
	}
	
	@Override
	protected void execute() {
		if (event != null) {
			event.onInit();
			if (event.getInstance() && event.start()) {
				while (event.isActive() && canContinue()) {
					yieldNode();
				}
				event.stop();
				while (event.isActive() && canContinue()) {
					yieldNode();
				}
				event.onInit();
			}
		}
	}
}
