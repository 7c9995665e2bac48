/*
 * Builds one gallery thumbnail: a hidden sprite clipped from the label texture at its ThumbLayout
 * position, visible only when its ToggleItem is enabled. A tap records the entry's id in the
 * owning ReplayScene, whose SELECT phase then starts the blink effect.
 */
package jp.co.sellenix.grisaia.gallery;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.IntRect;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.util.LogUtil;
import jp.co.sellenix.grisaia.paging.ImageSprite;
import jp.co.sellenix.grisaia.paging.ToggleItem;

class ReplayThumb extends ImageSprite
{
  final ReplayScene owner;
  private ToggleItem   entry = null;

  public ReplayThumb(ReplayScene owner, int id, int zorder,
                   Texture texture, ToggleItem entry, ThumbLayout layout)
  {
    super(new Sprite(), id);
    this.owner = owner;

    IntRect r = layout.rect;
    Sprite sprite = new Sprite();

    // The image sits one z-order below the value passed in.
    sprite.initTexture(texture, zorder-1);
    sprite.setOffset(layout.x, layout.y);
    // The rect's right and bottom serve as both the clip's size arguments and the frame size.
    sprite.setClip(r.left, r.top, r.right, r.bottom);
    sprite.setFrameSize(r.right, r.bottom);
    sprite.setEnabled(false);
    image = sprite;

    refreshBase();

    this.entry = entry;
    setVisible(entry.isEnabled());
  }

  @Override
  public void onTap(int x, int y)
  {
    super.onTap(x, y);
    EngineCore.soundManager.playEnterSe();
    // The entry id, not the thumb's own id, becomes the scene id handed to the parent.
    owner.selectedIndex = (entry.getId());
    owner.pendingSelect = true;
    LogUtil.info("push on!! : " + getId());
  }
}
