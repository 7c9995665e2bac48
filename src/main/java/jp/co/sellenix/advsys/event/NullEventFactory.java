/*
 * Factory used when none is set: it creates no events, so startEvent returns false, and it always
 * reports ready.
 */
package jp.co.sellenix.advsys.event;

public class NullEventFactory extends EventFactory {
	public static NullEventFactory INSTANCE = new NullEventFactory();
	
	protected NullEventFactory() {
	}

	@Override
	public BaseEvent createEvent(int eventID) {
		return null;
	}
	
	@Override
	protected void onReset(){
		//NULL
	}

	@Override
	protected boolean isEventReady() {
		return true;
	}
}
