/*
 * One text layer, with a name in text, the body in annotation, and a per-character reveal level in
 * charStates from 0 to 255, where 255 means fully shown. advance opens a visible range from
 * maxRevealed to length, updateCharStates fills that range from the FadeRamp on each call, and
 * completeAll sets every visible character to 255.
 */
package jp.co.sellenix.advsys.text;

import jp.co.sellenix.androidlib.util.FadeRamp;

public class TextLine {
	final AbstractTextWindow owner;
	public String text;
	public String annotation;
	public int length;
	public boolean started;
	/**
	 * Sized by the buffer length; every loop skips indices past it.
	 */
	public short[] charStates;
	public int revealStart;
	/**
	 * visibleStart to visibleEnd is the range being revealed; maxRevealed is one past the last
	 * fully shown character, and revealedCount is one past the last character with any level.
	 */
	public int visibleStart;
	public int visibleEnd;
	public int maxRevealed;
	public int revealedCount;
	public int startIndex;
	public FadeRamp reveal;

	public TextLine(AbstractTextWindow owner, int v) {
		this.owner = owner;
		text = "";
		annotation = "";
		length = 0;
		annotation = "";
		text = "";
		length = 0;
		started = false;
		charStates = new short[v];
		for (int i = 0, length = charStates.length; i < length; i++) {
			charStates[i] = 0;
		}
		revealStart = 0;
		visibleStart = 0;
		visibleEnd = 0;
		maxRevealed = 0;
		revealedCount = 0;
		startIndex = 0;
		reveal = new FadeRamp(v);
	}

	/**
	 * 表示範囲を更新し、表示済みの文字を完了状態にする
	 */
	public void advance(int step) {
		boolean processing = false;

		// 未完了アニメーション発見
		for (int i = visibleStart; i < visibleEnd && i < charStates.length; i++) {
			// A level strictly between 0 and 255 means a fade is still in progress.
			if (charStates[i] > 0 && charStates[i] < 255) {
				processing = true;
				break;
			}
		}

		// visible初期化
		visibleEnd = annotation == null ? 0 : length;
		// visibleEnd, set just above, becomes length, which the owning window sets from
		// computeLength; revealedCount catches up with maxRevealed.
		revealedCount = maxRevealed;

		// 表示済みの文字を即時完了
		for (int i = 0; i < maxRevealed && i < charStates.length; i++) {
			charStates[i] = 255;
		}
		// 未完了がない
		if (!processing) {
			// The range restarts at maxRevealed, and setupFade is called with the step, only when
			// no character is mid-fade; otherwise the old start stays.
			visibleStart = maxRevealed;
			reveal.setupFade(step);
		}
	}

	/** テキストも注釈も空かどうかを返す */
	public boolean isBlank() {
		boolean blank = true;

		blank &= text == null || text.length() <= 0;

		blank &= annotation == null || annotation.length() <= 0;
		return blank;
	}

	/**
	 * 内容を消去し、消去前に内容があったかどうかを返す
	 */
	public boolean clear() {
		boolean ret = !isBlank();
		annotation = text = "";
		started = false;
		length = 0;
		for (int i = 0, length = charStates.length; i < length; i++) {
			charStates[i] = 0;
		}
		visibleStart = visibleEnd = 0;
		maxRevealed = startIndex = revealedCount = 0;
		revealStart = 0;
		return ret;
	}

	/** エフェクトの更新処理 */
	public void updateCharStates() {
		// Runs only until every visible character is fully shown.
		if (maxRevealed < visibleEnd) {
			reveal.advance();
			// Character i reads the ramp at its offset from visibleStart; for example, with
			// visibleStart 5, character 7 gets valueAt(2).
			for (int x, i = visibleStart; i < visibleEnd && i < charStates.length; i++) {
				x = i - visibleStart;
				final short v = (short) reveal.valueAt(x);
				final int next = i + 1;
				charStates[i] = v;
				// The counters only grow here; clear resets them.
				if (v > 0 && revealedCount < next)
					revealedCount = next;
				if (v >= 255 && next > maxRevealed)
					maxRevealed = next;
			}
		}
	}

	/**
	 * すべての描画エフェクトを終了(完全表示に遷移)
	 */
	public void completeAll() {
		int i = 0;
		while (i < visibleEnd && i < charStates.length) {
			charStates[i] = 255;
			i++;
		}
		maxRevealed = visibleEnd;
		revealedCount = visibleEnd;
	}

	/**
	 * 表示途中の文字があるかどうか
	 */
	public boolean hasPendingChars() {
		int i;

		// Only the last visible character is checked, clamped to the buffer end; for example, a
		// visibleEnd of 300 with a 256-character buffer checks index 255.
		if (visibleEnd <= 0) {
			return false;
		}
		i = visibleEnd - 1;
		if (i >= charStates.length)
			i = charStates.length - 1;

		return charStates[i] < 255;
	}
}
