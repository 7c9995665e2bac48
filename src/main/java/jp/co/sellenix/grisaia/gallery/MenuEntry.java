/*
 * Holds one menu row for SceneMenu: its label, the scene started when the row is chosen, an
 * enabled flag that defaults to true, and the owning menu.
 */
package jp.co.sellenix.grisaia.gallery;

import jp.co.sellenix.androidlib.scene.BaseScene;

class MenuEntry
{
	String label;
	BaseScene screen;
	boolean enabled;
	
	final SceneMenu owner;
	
	MenuEntry(SceneMenu owner, String label, BaseScene screen) {
		this(owner, label, screen, true);
	}
	
	MenuEntry(SceneMenu owner, String label, BaseScene screen,
		boolean enabled) {
		this.owner = owner;
		this.label = label;
		this.screen= screen;
		this.enabled = enabled;
	}

}
