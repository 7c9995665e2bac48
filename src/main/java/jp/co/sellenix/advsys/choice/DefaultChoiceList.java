/*
 * Eagerly created singleton choice list with an empty selection hook. showChoices only resets the
 * current index to -1, so getSelectedValue then returns -1.
 */
package jp.co.sellenix.advsys.choice;

public class DefaultChoiceList extends ChoiceList {
	private static DefaultChoiceList instance = new DefaultChoiceList();

	protected DefaultChoiceList() {
	}

	public static DefaultChoiceList getInstance() {
		return instance;
	}

	@Override
	protected void onChoiceSelected(int index) {
	}

	@Override
	protected void showChoices() {
		setCurrentIndex(-1);
	}
}
