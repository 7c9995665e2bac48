/*
 * Holds the enabled, locked and dirty flags of a RenderObject. clear sets all three to false, and
 * copyFrom copies them one field at a time rather than as a single atomic step.
 */
package jp.co.sellenix.androidlib.graphics;

class RenderState {

	final RenderObject owner;

	public RenderState(RenderObject owner) {
		this.owner = owner;
		this.clear();
	}

	public volatile boolean enabled;
	public volatile boolean locked;
	public volatile boolean dirty;

	public void clear() {
		this.enabled = false;
		this.dirty = false;
		this.locked = false;
	}

	public void copyFrom(final RenderState src) {
		this.enabled = src.enabled;
		this.locked = src.locked;
		this.dirty = src.dirty;
	}
}
