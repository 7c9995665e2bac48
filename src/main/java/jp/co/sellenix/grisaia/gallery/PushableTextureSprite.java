package jp.co.sellenix.grisaia.gallery;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.IntRect;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.util.LogUtil;
import jp.co.sellenix.grisaia.paging.ImageSprite;
import jp.co.sellenix.grisaia.paging.ToggleItem;

/**
 * Sprite bound to a toggle item; tapping it selects the item's scene in the
 * parent screen.
 */
class PushableTextureSprite extends ImageSprite {

	final ReplaySelect parent;

	// Toggle values for the record
	private ToggleItem state = null;

	/**
	 * @param ce screen that receives the selection
	 * @param id ID of the sprite
	 * @param z value passed with the texture to the image sprite
	 * @param texture Texture object to be applied to the Sprite
	 * @param aToggle Toggle data for the item
	 * @param d placement of the image
	 */
	public PushableTextureSprite(final ReplaySelect ce, int id, int z, Texture texture, ToggleItem aToggle, PlacedRect d) {

		// The base gets a blank sprite; the textured one becomes image below. aToggle and d must
		// be non-null, since both are used here.
		super(new Sprite(), id);
		parent = ce;
		IntRect pos = d.bounds;
		Sprite ts = new Sprite();

		// The textured sprite starts hidden whatever the toggle says.
		ts.initTexture(texture, z);
		ts.setOffset(d.left, d.top);
		ts.setClip(pos);
		ts.setEnabled(false);
		image = ts;

		// state is still null when refreshBase runs.
		refreshBase();

		// Set the toggle data
		state = aToggle;

		// Toggle was already enabled
		if (state.isEnabled()) {
			// Just show the image

			setVisible(true);
		}

		// Toggle was disabled
		else {
			// Clip the image to the 319x44 area and hide

			image.setClip(0, 0, 319, 44);
			setVisible(false);
		}

	}

	@Override
	public void onTap(final int x, final int y) {

		// Base tap handling runs before the click sound and the selection.
		super.onTap(x, y);

		EngineCore.soundManager.playEnterSe();

		// The tap only stores the scene ID and raises selectPending; no selection is run here.
		parent.selectedScene = state.getId();
		parent.selectPending = true;

		LogUtil.info("push on!! : " + getId());

	}

}
