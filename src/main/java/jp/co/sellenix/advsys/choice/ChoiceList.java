/*
 * Keeps an ordered, synchronized list of choice items for a scene and tracks two positions: a
 * pending index and a one-based current index used to look up the selected value. execute resets
 * the selection, calls onChoiceSelected with the scene's layer and, if any items exist, hands off
 * to the subclass's showChoices. clear empties the list and resets both positions to -1.
 */
package jp.co.sellenix.advsys.choice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.sellenix.androidlib.scene.BaseScene;
import jp.co.sellenix.androidlib.util.LogUtil;

public abstract class ChoiceList extends BaseScene {
	private boolean enabled;
	private int pendingIndex;
	private int currentIndex;
	/**
	 * Raw synchronized list; each element is a ChoiceItem appended by addItem, kept in insertion
	 * order.
	 */
	private List items = Collections.synchronizedList(new ArrayList());

	public ChoiceList() {
		super((BaseScene) null);
		enabled = true;
		pendingIndex = -1;
		currentIndex = -1;
	}

	protected abstract void showChoices();

	protected abstract void onChoiceSelected(int index);

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final boolean addItem(String text, boolean enabled,
			int index, int value) {
		// Always appends, even for duplicate text or index, and always returns true.
		this.items.add(new ChoiceItem(this, enabled, text,
				index, value));
		return true;
	}

	public final int getPendingIndex() {
		return this.pendingIndex;
	}

	public final void setPendingIndex(int index) {
		this.pendingIndex = index;
	}

	// The current index is one-based; zero or less means nothing is selected.
	public final int getSelectedValue() {
		// With three items, currentIndex 1 returns the first item's value, while currentIndex 4
		// gives i = 3, which is out of range, so -1.
		int i = this.currentIndex - 1;
		if ((i < 0) || (i >= getCount())) {
			return -1;
		}
		return ((ChoiceItem) this.items.get(i)).value;
	}

	protected final void setCurrentIndex(int index) {
		this.currentIndex = index;
	}

	public int getCurrentIndex() {
		return this.currentIndex;
	}

	/**
	 * Sets the scene layer before the hook runs, so onChoiceSelected sees the new layer.
	 */
	public final void select(int index) {
		super.setLayer(index);

		onChoiceSelected(index);
	}

	/**
	 * Unlike the current index, this index is zero-based.
	 */
	public ChoiceItem getItem(int index) {
		if ((index < 0) || (index >= getCount())) {
			return null;
		}
		return (ChoiceItem) this.items.get(index);
	}

	@Override
	protected void execute() {
		LogUtil.debug("\u9078\u629e\u80a2\u958b\u59cb  ================");
		setCurrentIndex(-1);
		onChoiceSelected(getLayer());
		// With no items, showChoices is skipped and the closing log line is not written.
		if (getCount() <= 0) {
			return;
		}
		showChoices();
		LogUtil.debug("\u9078\u629e\u80a2\u7d42\u4e86  ================");
	}

	public final void clear() {
		LogUtil.debug("\u9078\u629e\u80a2\u30af\u30ea\u30a2  ================");
		this.items.clear();
		setCurrentIndex(-1);
		setPendingIndex(-1);
	}

	public final int getCount() {
		return this.items.size();
	}
}
