/*
 * Holds the text lines of one window together with a shared fade alpha, a drawing offset and a
 * frame tick. updateAll advances each line's reveal, and the suspended flag decides when changed
 * is set.
 */
package jp.co.sellenix.advsys.text;

/*******************************************************************************
 * テキストのレイヤー群を保持する。
 ******************************************************************************/
public class TextLayerGroup {
	/**
	 * Window whose layerVisible array showLayer writes into.
	 */
	final AbstractTextWindow owner;
	public boolean active;
	public int step;
	/**
	 * テキスト
	 */
	public TextLine layers[];
	private boolean suspended;
	public int offsetX;
	public int offsetY;
	public float alpha;
	public boolean changed;
	public int tick;
	/**
	 * 
	 * @param owner
	 * @param layerNum
	 *            テキストのレイヤー数
	 * @param layerBufferSize
	 *            文字バッファサイズ
	 */
	public TextLayerGroup(AbstractTextWindow owner, int layerNum, int layerBufferSize)
	{
		this.owner = owner;
		active = false;
		step = 1;
		layers = null;
		suspended = false;
		offsetX = 0;
		offsetY = 0;
		// Clamped to at least one layer and 32 characters per line.
		if (layerNum <= 0)
			layerNum = 1;
		if (layerBufferSize < 32)
			layerBufferSize = 32;

		active = false;
		alpha = 0f;
		layers = new TextLine[layerNum];
		for (int i = 0, length = layers.length; i < length; i++) {
			layers[i] = new TextLine(owner, layerBufferSize);
		}
		changed = false;
		offsetX = offsetY = 0;
		tick = 0;
	}

	/**
	 * エフェクトの更新
	 */
	public void updateAll() {
		int length = layers.length;
		for (int i = 0; i < length; i++) {
			TextLine line = layers[i];
			if (line.hasPendingChars()) {
				line.updateCharStates();
			}
		}
		// Wraps to 0 at Integer.MAX_VALUE instead of overflowing.
		tick = (tick + 1) % Integer.MAX_VALUE;
		// While not suspended, changed stays false. While suspended, it turns true once nothing is
		// pending, the tick restarts from 0, and changed stays true until setSuspended(false).
		if (!suspended) {
			changed = false;
		} else if (!changed && !hasContent()) {
			// 表示されてた文字がもうない
			changed = true;
			tick = 0;
		}
	}

	/**
	 * 指定されたレイヤーを表示
	 * @param layerid 1から始まることに注意
	 */
	public void showLayer(int layerid) {
		// A value of 0 or below clears every layer and marks the group inactive; an id past the
		// layer count clears nothing. In either case suspension is lifted.
		if (layerid <= 0) {
			active = false;
			int length = layers.length;
			for (int i = 0; i < length; i++) {
				TextLine line = layers[i];
				// The flag records whether the line had content before it was cleared.
				owner.layerVisible[i] = line.clear();
			}
		} else {
			layerid -= 1;
			if (layerid < layers.length) {
				TextLine layer = layers[layerid];
				owner.layerVisible[layerid] = layer.clear();
			}
		}
		setSuspended(false);
	}

	/**
	 * Lifting suspension also resets changed.
	 */
	void setSuspended(boolean locked) {
		suspended = locked;
		if (suspended == false) {
			changed = false;
		}
	}

	/**
	 * 表示途中の文字を持つレイヤーがあるかどうか
	 */
	public final boolean hasContent() {
		boolean result = false;
		int length = layers.length;
		for (int i = 0; i < length && !result; i++)
			if (layers[i].hasPendingChars()) result = true;
		return result;
	}

	/**
	 * すべての描画エフェクトを終了(完全表示に遷移)
	 */
	public final void finishAll() {
		int length = layers.length;
		for (int i = 0; i < length; i++)
			layers[i].completeAll();
	}
}
