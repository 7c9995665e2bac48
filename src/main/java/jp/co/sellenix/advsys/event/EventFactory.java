package jp.co.sellenix.advsys.event;

public abstract class EventFactory {
	/**
	 * イベントの生成
	 * @param eventID イベントID
	 * @return eventID に対応した Event
	 */
	public abstract BaseEvent createEvent(int eventID);
	
	/**
	 * 状態のリセット
	 */
	protected abstract void onReset();
	protected abstract boolean isEventReady();
	

	/**
	 * 完了の有無を返す
	 * @return 完了していたら true
	 */
	public boolean isFinished() {
		// Completion comes directly from isEventReady; update only delegates to onReset.
		return isEventReady();
	}
	
	/**
	 * 状態をリセットする
	 */
	public void update() {
		onReset();
	}
}
