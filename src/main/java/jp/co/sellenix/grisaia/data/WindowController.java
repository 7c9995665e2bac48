/*
 * Fade timing for MessageWindow with open 400 and close 300. setMode stores mode 0 for layers 0
 * and 2 and 1 otherwise, and getCursorState returns 0 only when mode is 2.
 */
package jp.co.sellenix.grisaia.data;

import jp.co.sellenix.advsys.text.FadeTiming;

/** ウィンドウ開閉タイミング制御 */
class WindowController extends FadeTiming {
	final MessageWindow window;
	public int mode = 1;

	WindowController(MessageWindow window) {
		super(window);
		this.window = window;
		super.openDuration = 400;
		super.closeDuration = 300;
	}

	public int getCursorState() {
		switch (mode) {
		case 2:
			return 0;
		default:
			return 1;
		}
	}

	public void setMode(int mode) {
		this.mode = 0;
		switch (mode) {
		case 0:
		case 2:
			this.openDuration = 400;
			this.closeDuration = 300;
			break;
		default:
			this.openDuration = 400;
			this.closeDuration = 300;
			this.mode = 1;
			break;
		}
	}
}
