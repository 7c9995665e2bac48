/*
 * Base text window that owns four text layers with 256-character buffers and moves them through
 * the NONE, OPEN, TEXT and CLOSE states. appendText adds text to one layer, open begins revealing
 * and fading in, and repeated update calls step the fade and the per-character reveal; startClose
 * or stop ends the display. Subclasses supply the fade timing, how a layer's length is measured,
 * whether advancing is allowed at the moment, and callbacks. onStateUpdated is called after each
 * state change.
 */
package jp.co.sellenix.advsys.text;

import jp.co.sellenix.advsys.save.SysSaveData;

public abstract class AbstractTextWindow {
	private FadeTiming timing = null;
	private WindowState state = WindowState.NONE;
	private int speed = 25;
	/**
	 * Four lines of 256 characters; layerVisible uses the same indices and
	 * TextLayerGroup.showLayer writes into it.
	 */
	private TextLayerGroup layers = new TextLayerGroup(this, 4, 256);
	boolean layerVisible[] = new boolean[4];
	protected boolean paused = false;
	protected boolean instant = false;
	protected int lineCount = 0;

	/**
	 * A subclass that returns null from createTiming gets zero durations, which makes open and
	 * close instant.
	 */
	public AbstractTextWindow() {
		timing = createTiming();
		if (timing == null) {
			timing = new FadeTiming(this);
		}
	}

	/**
	 * Appends to a 1-based layer and returns how much computeLength grew; a layer of 0 or below,
	 * or above the layer count, returns 0 and changes nothing.
	 */
	public final int appendText(int layer, String speaker, String content,
			boolean reset_reveal) {
		int added = 0;
		if (layer <= 0)
			return 0;
		layer--;
		if (layer >= layers.layers.length)
			return 0;
		if (speaker == null)
			speaker = "";
		if (content == null)
			content = "";

		TextLine line = layers.layers[layer];

		// A speaker that differs from the stored one restarts the line; an empty speaker also
		// differs from a stored non-empty one.
		if (line.text.length() != 0 && line.text.compareTo(speaker) != 0) {
			line.started = false;
			line.startIndex = 0;
		}
		// On a fresh line, revealStart snaps to the current length when an earlier call with
		// reset_reveal true left the group active, this call does not reset, and no start has been
		// set.
		if (line.started == false) {
			line.started = computeLength(layer) != 0;
			line.startIndex = line.annotation.length();
			if (layers.active && reset_reveal == false && line.revealStart == 0) {
				line.revealStart = line.length;
			}
		}

		layers.active = reset_reveal;

		// textが空の場合は既存のテキストをそのまま表示
		line.text = speaker != null ? (speaker.length() > 0 ? speaker
				: line.text) : line.text;
		line.annotation += content;

		// Only the target layer is marked visible before the subclass is told.
		for (int i = 0; i < layerVisible.length; i++)
			layerVisible[i] = false;
		layerVisible[layer] = true;
		// Length is measured before and after onLayerVisibility; for example, 10 before and 15
		// after stores 15 in line.length and returns 5.
		int length_before = computeLength(layer);
		onLayerVisibility(layerVisible, layers);
		line.length = computeLength(layer);
		onStateUpdated(layers);
		added = line.length - length_before;

		return added;
	}

	protected abstract FadeTiming createTiming();

	protected abstract void onLayerUpdated(int layer);

	public final void setOffset(int x, int y) {
		layers.offsetX = x;
		layers.offsetY = y;
	}

	protected abstract void onStateUpdated(TextLayerGroup group);

	public final void setLocked(boolean locked) {
		layers.setSuspended(locked);
	}

	protected abstract void onLayerVisibility(boolean[] layerVisible,
			TextLayerGroup group);

	protected abstract int computeLength(int layer);

	/**
	 * When instant is set or the close duration is 0 or less, alpha drops to 0 and the state goes
	 * straight to NONE; otherwise CLOSE fades out through update.
	 */
	public final void startClose(boolean instant) {
		if (timing.closeDuration <= 0 || instant) {
			layers.alpha = 0;
		}
		if (layers.alpha <= 0) {
			layers.alpha = 0;
			state = WindowState.NONE;
		} else {
			state = WindowState.CLOSE;
		}
		layers.setSuspended(false);
		onStateUpdated(layers);
	}

	public final void reset() {
		setOffset(0, 0);
	}

	public final void updateLayer(int layer) {
		onLayerUpdated(layer);
	}

	public void setPaused(boolean v) {
		paused = v;
	}

	public void setInstant(boolean v) {
		instant = v;
	}

	public final void setSpeed(int v) {
		speed = (v < 0) ? 0 : v;
	}

	public final boolean isEmpty() {
		boolean r = true;
		int length = layers.layers.length;
		for (int i = 0; i < length && r; i++) {
			r &= layers.layers[i].isBlank();
		}
		return r;
	}

	/**
	 * Each line's visible range is extended with advance(speed) before the fade begins; with an
	 * openDuration of 0 or less, the window opens at full alpha in the TEXT state.
	 */
	public final void open() {
		int length = layers.layers.length;
		for (int i = 0; i < length; i++) {
			TextLine line = layers.layers[i];
			line.advance(speed);
		}
		layers.setSuspended(false);
		if (timing.openDuration <= 0)
			layers.alpha = 1;
		if (layers.alpha >= 1) {
			layers.alpha = 1;
			state = WindowState.TEXT;
		} else {
			state = WindowState.OPEN;
		}
		onStateUpdated(layers);
	}

	/**
	 * @param layer
	 *            1から始まることに注意
	 */
	public final void resetLayer(int layer) {
		// Clears the visibility flags; then showLayer clears the layer, or all layers for 0 or
		// below, and sets each flag to whether that layer had content before clearing.
		for (int i = 0, length = layerVisible.length; i < length; i++)
			layerVisible[i] = false;

		lineCount = 0;
		layers.showLayer(layer);
		onLayerVisibility(layerVisible, layers);
		onStateUpdated(layers);
	}

	public final void lock() {
		setLocked(true);
	}

	public boolean acceptsLayer(int layer) {
		return true;
	}

	public final boolean update() {
		// The cursor step is reread from system save data on each call.
		layers.step = SysSaveData.getInstance().footer.cursorStyle;
		switch (state) {
		case OPEN:
			// Each call raises alpha by 33.333332 divided by the duration in ms; for example, 500
			// ms gives about 0.0667 per call and reaches 1 after 15 calls. The opening fade waits
			// while canAdvance is false, but the closing fade does not.
			if (timing.openDuration <= 0)
				layers.alpha = 1;
			else if (canAdvance())
				layers.alpha += 33.333332f / timing.openDuration;
			if (layers.alpha >= 1) {
				layers.alpha = 1;
				state = WindowState.TEXT;
			}
			break;
		case CLOSE:
			if (timing.closeDuration <= 0)
				layers.alpha = 0;
			else
				layers.alpha -= 33.333332f / timing.closeDuration;
			if (layers.alpha <= 0) {
				layers.alpha = 0;
				// Completes every pending character once the window is fully closed.
				layers.finishAll();
				state = WindowState.NONE;
			}
			break;
		default:
			break;
		}
		switch (state) {
		case OPEN:
			// no advance.
			break;

		// Falls through to default, so TEXT advances the reveal in the same call, even when it has
		// just switched to NONE.
		case TEXT:
			if (!layers.hasContent()) {
				state = WindowState.NONE;
			}
		default: {
			if (canAdvance())
				layers.updateAll();// 文字表示する時の演出のアルゴリズム処理
			break;
		}
		}
		onStateUpdated(layers);
		return true;
	}

	/**
	 * True while fading or while advancing is blocked; otherwise true only if some layer still has
	 * characters part way through their reveal.
	 */
	public final boolean isSettled() {
		if (state == WindowState.OPEN)
			return true;
		if (state == WindowState.CLOSE)
			return true;
		if (!canAdvance())
			return true;
		return layers.hasContent();
	}

	/**
	 * Jumps to the end of any fade and any reveal.
	 */
	public final void stop() {
		layers.finishAll();
		switch (state) {
		case OPEN:
			layers.alpha = 1;
			break;
		case CLOSE:
			layers.alpha = 0;
			break;
		}

		state = WindowState.NONE;
		onStateUpdated(layers);
	}

	public final float getAlpha() {
		return layers.alpha;
	}

	public int getWindowId() {
		return -1;
	}

	public boolean hasModalLayer() {
		return false;
	}

	public abstract boolean canAdvance();
}
