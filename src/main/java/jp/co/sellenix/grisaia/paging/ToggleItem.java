/*
 * Plain on/off state tied to an integer id; enable and disable set the flag and have no other
 * effect.
 */
package jp.co.sellenix.grisaia.paging;

public class ToggleItem {
	private boolean enabled;
	private int id;
	private String label;

	public ToggleItem(int id, boolean enabled) {
		this.id = id;
		this.enabled = enabled;
		this.label = "";
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void enable() {
		this.enabled = true;
	}

	public void disable() {
		this.enabled = false;
	}

	public int getId() {
		return id;
	}
}
