/*
 * Holds one choice: its owning list, enabled flag, display text, index and value. Null text is
 * stored as an empty string.
 */
package jp.co.sellenix.advsys.choice;

public class ChoiceItem {
	final ChoiceList owner;
	public boolean enabled;
	public String text;
	public int index;
	public int value;

	public ChoiceItem(ChoiceList owner, boolean enabled,
			String text, int index, int value) {
		this.owner = owner;
		this.enabled = enabled;
		this.text = (text == null ? "" : text);
		this.index = index;
		this.value = value;
	}
}
