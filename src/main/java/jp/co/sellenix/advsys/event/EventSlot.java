/*
 * Holds one slot: the event id, with Integer.MIN_VALUE meaning empty, the running event, and the
 * int array bound to that event and saved by EventManager. release stops the event and updates the
 * action queue until the event goes inactive, up to 30 times; only then does it reinitialise and
 * unbind the event.
 */
package jp.co.sellenix.advsys.event;

import jp.co.sellenix.androidlib.coroutine.ResourceCache;

class EventSlot {
    final EventManager manager;
    /**
     * Event の種類
     */
    public int eventId = Integer.MIN_VALUE;
    /**
     * 永続化する値配列
     */
    public int[] data = null;
    /**
     * 稼動しているイベント
     */
    public BaseEvent event = null;
    
    /**
     * Constructor
     * @param manager EventManager のインスタンス
     * @param dataSize データサイズ
     */
    public EventSlot(EventManager manager, int dataSize) {
        this.manager = manager;
        eventId = Integer.MIN_VALUE;
        data = null;
        event = null;
        // A size of zero or less still gives a one-element array.
        data = new int[dataSize <= 0 ? 1 : dataSize];
    }
    
    /**
     * 終了
     * @param actionQueue アクションキュー
     */
    public void release(ResourceCache actionQueue){
        eventId = Integer.MIN_VALUE;
        if(event != null) {
             event.stop();
             if(actionQueue != null) {
                     int count = 30;
                     while(event.isActive() && count > 0) {
                             actionQueue.update();
                             count--;
                     }
                     // An event still active after 30 updates is dropped without onInit or
                     // clearBinding.
                     if(!event.isActive()) {
                             event.onInit();
                             event.clearBinding();
                     }
             }
             event = null;
        }
    }
    
    /**
     * タスクの実行状態を取得(完了しているかどうか)
     * @return 実行中ならtrue
     */
    public boolean isActive() {
        // true means the slot is occupied, not that its event is still running.
        return eventId != Integer.MIN_VALUE && event != null;
    }
    
    /**
     * タスクの実行状態を取得
     * @return 実行完了ならtrue
     */
    public boolean isFinished() {
        // A slot counts as finished when it is empty or its event has stopped.
        return !isActive() || !event.isActive();
    }
}
