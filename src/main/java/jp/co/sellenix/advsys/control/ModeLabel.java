/*
 * Shared text label that shows the current mode (Back, Skip or Auto) near the bottom of the
 * screen. The label is created lazily on its first update and is freed by release.
 */
package jp.co.sellenix.advsys.control;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.TextArea;

class ModeLabel extends ScreenFilter {
	/** シングルトンインスタンス */
	static ModeLabel instance = new ModeLabel();
	/** 動作モード表示用のラベル */
	TextArea label = null;
	/** モードテキスト格納用（現在表示しているモード用） */
	String currentText = "";

	protected ModeLabel() {
	}

	@Override
	protected void update() {
		if (label == null) {
			label = new TextArea(24, EngineCore.viewport.getLogicalHeight()-96-10, 0, 800, 24, 8);
		}
		label.setBufferSize(getMessageWidth());

		String text = "";
		boolean visible = true;
		// BACK takes priority, then SKIP, then AUTO. The Auto label is shown only while the
		// message window is open; the other states stay visible, even when the text is empty.
		if (isRollback()) {
			text = "Ｂａｃｋ";
		} else if (isSkip()) {
			text = "Ｓｋｉｐ";
		} else if (isAuto()) {
			text = "Ａｕｔｏ";
			visible = isMsgWinOpened();
		}

		// The text and alpha are reset only when the mode changes, not on every frame.
		if (!currentText.equals(text)) {
			currentText = text;
			label.setText(currentText);
			label.setAlpha(0xff);
		}

		label.setEnabled(visible);
	}

	public void release() {
		if (label != null) {
			label.release();
		}
		label = null;
		currentText = "";
	}
}
