/*
 * Builds and serves a fixed table of 80 event slots. isEventReady fills a few slots with event
 * objects, createEvent hands out the object for an index, and onReset calls onInit on every filled
 * slot; createEvent returns null until isEventReady has run.
 */
package jp.co.sellenix.grisaia.billing;

import jp.co.sellenix.advsys.event.BaseEvent;
import jp.co.sellenix.advsys.event.EventFactory;
import jp.co.sellenix.androidlib.util.LogUtil;

public class EventTable extends EventFactory {
    private BaseEvent[] events = null;

    @Override
    public BaseEvent createEvent(int index) {
        BaseEvent event = null;
        // An index of 80 or above yields null; an empty slot, such as index 1, logs an error and
        // falls back to the slot-0 event.
        if (this.events != null && index < 80) {
            if (this.events[index] == null) {
                LogUtil.error("DummyEvent Exec EventIndex[" + index + "]");
                event = this.events[0];
            } else {
                event = this.events[index];
            }
        }
        return event;
    }

    @Override
    protected boolean isEventReady() {
        // On the first call the table is still null, so this does nothing; on later calls each old
        // event gets onInit before the table is replaced.
        onReset();
        this.events = new BaseEvent[80];
        int length = this.events.length;
        for (int index = 0; index < length; index++) {
            this.events[index] = null;
        }
        this.events[0] = new OpeningMovieEvent();
        this.events[2] = new MotionPlayer();
        this.events[3] = new BubbleEvent();
        this.events[4] = new MaskEvent();
        this.events[5] = new ParticleEvent();
        this.events[9] = new SpriteSequence();
        this.events[10] = new MaskEffect();
        this.events[11] = new EyecatchEvent();
        this.events[79] = new BillingCheckEvent();
        return true;
    }

    @Override
    protected void onReset() {
        if (this.events != null) {
            for (int index = 0; index < 80; index++) {
                if (this.events[index] != null) {
                    this.events[index].onInit();
                }
            }
            return;
        }
    }
}
