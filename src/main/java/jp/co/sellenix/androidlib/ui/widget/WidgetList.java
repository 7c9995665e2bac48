/*
 * Keeps widgets in insertion order in a synchronized list and routes each frame's input through
 * them. dispatch calls handle on every widget in turn, so once one widget becomes active, later
 * widgets in the same pass skip their input. releaseAll deactivates every widget and empties the
 * list.
 */
package jp.co.sellenix.androidlib.ui.widget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.input.event.InputEvent;
import jp.co.sellenix.androidlib.input.event.PointerState;
import jp.co.sellenix.androidlib.util.LogUtil;

public class WidgetList {
	private List widgets = null;

	public WidgetList() {
		widgets = Collections.synchronizedList(new ArrayList(16));
	}

	public final void releaseAll() {
		synchronized(widgets) {
			int size = widgets.size();
			for(int i=0;i<size;i++) {
				((Widget) widgets.get(i)).deactivate();
			}
			widgets.clear();
		}
	}

	public final void dispatch(InputEvent ev) {
		PointerState motion = ev.motion;
		boolean positionValid = ev.position.valid;
		boolean active = ev.active;
		boolean debug = EngineCore.debugMode;
		synchronized (widgets) {
			int size = widgets.size();
			for(int i=0;i<size;i++) {
				Widget ui = (Widget) widgets.get(i);
				ui.handle(ev);
				// When the frame carries a tap position or no finger is down, any widget still
				// active after its own handling is released at once. This keeps the slot from
				// staying held into the next frame.
				if (positionValid || !active) {
					if (ui.isActive()) {
						LogUtil.debug("\u6307\u304c\u96e2\u3055\u308c\u305f\u306f\u305a\u306a\u306e\u3067\u3001ui.clear()");
						ui.deactivate();
					}
				}
			}
		}
	}

	public final void add(Widget w) {
		if(w != null) {
		synchronized(widgets){
			widgets.add(w);
		}
		}
	}

	public final void addRoot() {
		// Dispatches the state object returned by EngineCore.sceneManager.getState().
		dispatch(EngineCore.sceneManager.getState());
	}

}
