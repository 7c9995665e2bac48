/*
 * Holds one sprite's drawable settings: position, anchor, pivot, rotation, scale, color, frame
 * size, clip and mirroring, plus dirtyFlags marking which parts changed.
 */
package jp.co.sellenix.androidlib.graphics;

class SpriteState {
  volatile boolean mirrored;
  volatile int dirtyFlags;
  volatile int pivotX;
  volatile int pivotY;

  volatile int rotationX;
  volatile int rotationY;
  volatile int rotationZ;
  volatile float scaleX;  // 100 = 100% (normal), 0 = 0%, - = -%
  volatile float scaleY;  // 100 = 100% (normal), 0 = 0%, - = -%
  volatile short alpha;
  volatile short blue;
  volatile short green;
  volatile short red;
  
  volatile int frameWidth;
  volatile int frameHeight;

  /**
   * clip.right and clip.bottom hold a width and a height, as Sprite.setClip stores them.
   */
  volatile IntRect clip = null;
  
  volatile int anchorX;
  volatile int anchorY;
  volatile int offsetY;
  volatile int offsetX;
  
  public SpriteState() {
    reset();
  }
  
  /**
   * Defaults are a 32x32 frame and clip, a pivot of 16,16 at its center, opaque white, a scale of
   * 100 and no rotation, mirroring or dirty bits. The clip object is created once and reused
   * afterwards.
   */
  void reset() {
    this.offsetY = 0;
    this.offsetX = 0;
    this.anchorY = 0;
    this.anchorX = 0;
    this.frameHeight = 32;
    this.frameWidth = 32;
    if(this.clip == null) {
      this.clip = new IntRect();
    }
    this.clip.set(0, 0, frameWidth, frameHeight);
    this.alpha = (short) 255;
    this.blue = (short) 255;
    this.green = (short) 255;
    this.red = (short) 255;
    this.scaleY = 100f;
    this.scaleX = 100f;
    rotationX = rotationY = rotationZ = 0;
    this.pivotX = 16;
    this.pivotY = 16;
    dirtyFlags = 0;
    mirrored = false;
  }
  
  /**
   * Dirty bits are ORed in rather than copied and then cleared in the source, so bits from several
   * rounds of changes survive until the target's owner clears them.
   */
  void copyFrom(SpriteState local) {
    this.offsetX = local.offsetX;
    this.offsetY = local.offsetY;
    this.anchorX = local.anchorX;
    this.anchorY = local.anchorY;
    this.frameWidth = local.frameWidth;
    this.frameHeight = local.frameHeight;
    this.clip.left = local.clip.left;
    this.clip.top = local.clip.top;
    this.clip.right = local.clip.right;
    this.clip.bottom = local.clip.bottom;
    this.red   = local.red;
    this.green = local.green;
    this.blue  = local.blue;
    this.alpha = local.alpha;
    this.scaleX = local.scaleX;
    this.scaleY = local.scaleY;
    this.rotationX = local.rotationX;
    this.rotationY = local.rotationY;
    this.rotationZ = local.rotationZ;
    this.pivotX = local.pivotX;
    this.pivotY = local.pivotY;
    this.dirtyFlags |= local.dirtyFlags;
    this.mirrored = local.mirrored;
    local.dirtyFlags = 0;
  }
}
