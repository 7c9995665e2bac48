/*
 * Drives one frame-strip layer of a MaskEffect, with the frames stacked vertically in a single
 * texture and a Sprite clipped to the current frame. setAnimation or play configures the layer,
 * and startMask activates it with an optional fade-in. update is called every tick: it steps
 * frames after delay, sets alpha for fades and handles the end of the strip according to loopMode.
 * startFade begins a fade-out that ends with reset and the sprite and texture being freed.
 * saveState and loadState move the settings through a 22-byte record, with getSaveMode and
 * decodeMode translating the loop mode.
 */
package jp.co.sellenix.grisaia.billing;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.util.ByteUtils;
import jp.co.sellenix.androidlib.util.LogUtil;

class AnimationState {
   private int frameNo;
   private int timer;
   /**
    * Minimum timer gap between frame steps; only setAnimation changes it (to 2 for kind 10) and
    * reset returns it to 0, so other kinds keep the delay they find.
    */
   private int delay;
   private int nextTick;
   
   
   private int cellWidth;
   int frameCount;
   /**
    * -1 repeats, 0 plays once then resets and frees the sprite and texture, 1 stops on the last
    * frame, and 2 rewinds to frame 0 and draws without a clip.
    */
   private int loopMode;
   int textureIndex;
   private int color;
   private int maxValue;
   int kind;
   public boolean changed;

   private int elapsed;
   private int fadeInDuration;
   private int fadeOutDuration;

   public boolean fadingOut;
   public boolean active;
   
   public boolean finished;

   final MaskEffect host;

   AnimationState(MaskEffect mask) {
      this.host = mask;
      this.frameNo = 0;
      this.timer = 0;
      this.cellWidth = 0;
      this.frameCount = 0;
      this.loopMode = 0;
      this.textureIndex = 0;
      this.color = 0;
      this.maxValue = 0;
      this.kind = 0;
      this.changed = false;
      this.fadingOut = false;
      this.delay = 0;
      this.nextTick = 0;
      this.elapsed = 0;
      this.fadeInDuration = 0;
      this.fadeOutDuration = 0;
      this.active = false;
      this.finished = false;
      
      return;
   }

   // Maps the saved loop mode byte back to the internal loop mode.
   public int decodeMode(int value) {
      // 1 becomes -1, 2 becomes 1, 3 becomes 2, and any other byte, negatives included, becomes 0,
      // undoing getSaveMode.
      if(value == 1){
         return -1;
      }

      int ret;
      if(value == 2){
         ret = 1;
      } else {
         ret = 0;
         if(value == 3){
            ret = 2;
         }
      }
      return ret;
   }

   /**
    * Returns the layer to kind 0, which update hides. Unlike the constructor it sets maxValue to
    * 255, and it also zeroes the host's maskIndex.
    */
   public void reset() {
      this.kind = 0;
      this.cellWidth = 0;
      this.frameCount = 0;
      this.color = 0;
      this.maxValue = 0xff;
      this.loopMode = 0;
      this.textureIndex = 0;
      this.nextTick = 0;
      this.frameNo = 0;
      this.host.maskIndex = 0;
      this.timer = 0;
      this.nextTick = 0;
      this.changed = false;
      this.fadingOut = false;
      this.delay = 0;
      this.elapsed = 0;
      this.fadeInDuration = 0;
      this.fadeOutDuration = 0;
      this.active = false;
      this.finished = false;
      
      return;
   }

   
   
   /**
    * Modes 1 and 2 go through setAnimation as mode 0 so that its default branch rewinds to frame 0
    * (mode 1 there would jump to the last frame). The real mode is then written directly. Other
    * modes rewind here as well, and finished is cleared in every case.
    */
   public void play(int pattern, int width, int count, int mode, int index, int color, int alpha) {
      if(mode == 2){
         setAnimation(pattern, width, count, 0, index, color, alpha);
         this.loopMode = mode;
      } else if(mode == 1){
         setAnimation(pattern, width, count, 0, index, color, alpha);
         this.loopMode = mode;
      } else if(mode == -1){
         setAnimation(pattern, width, count, mode, index, color, alpha);
      } else {
         setAnimation(pattern, width, count, mode, index, color, alpha);
         this.timer = 0;
         this.nextTick = this.timer + this.delay;
         this.frameNo = 0;
      }
      
      this.finished = false;
      return;
   }
   
   /**
    * Prepares the sprite on frame 0 but leaves it disabled, so nothing shows until update enables
    * it for an active layer; the last setAlpha replaces the alpha drawFrame chose.
    */
   public void draw(Texture texture, Sprite sprite, int clipX, int clipY, int scale) {
      if(texture == null || sprite == null){
         return;
      }
      
      drawFrame(texture, sprite, 0, clipX, clipY, scale);
      sprite.setEnabled(false);
      sprite.setAlpha(this.maxValue);
      
      return;
   }

   public void drawFrame(Texture texture, Sprite sprite, int clipOffset, int clipX, int clipY, int scale) {
      if(this.loopMode == 2){
         sprite.initTexture(texture, this.host.queryValue(this.textureIndex) - 1);
         sprite.setOffset(-27, 0);
         sprite.setAlpha(0);
         sprite.setEnabled(true);
      } else {
         sprite.initTexture(texture, this.host.queryValue(this.textureIndex) - 1);
         sprite.setOffset(-27, 0);
         setClipRect(texture, sprite, clipOffset, clipX, clipY);
         
         sprite.setFrameSize(clipX, clipY);
         sprite.setRgb(this.color >> 16 & 0xff, this.color >> 8 & 0xff, this.color & 0xff);
         sprite.setPivot(0, 0);
         sprite.setScale((float)scale);
         // A looping layer starts invisible; update later raises its alpha through the fade-in, or
         // sets maxValue at once when there is no fade-in.
         if(this.loopMode == -1){
            sprite.setAlpha(0);
         } else {
            sprite.setAlpha(this.maxValue);
         }
         sprite.setEnabled(true);
      }
      
      return;
   }

   public void drawClip2(Texture texture, Sprite sprite, int frameNo, int cellWidth, int frameHeight) {
      setClipRect(texture, sprite, frameNo, cellWidth, frameHeight);
      
      return;
   }
   
   
   /**
    * elapsedTime advances both the frame timer and the fade clock. timeout is the margin below
    * Integer.MAX_VALUE at which the timer wraps to 0. forceState, or the host skipping, jumps a
    * fade straight to its end. With delay 2 and elapsedTime 1, a non-looping strip draws and steps
    * on calls 2, 4, 6 and so on.
    */
   public void update(Texture texture, Sprite sprite, int elapsedTime, int timeout, boolean forceState) {
      if(this.active == false || this.kind == 0){
         sprite.setEnabled(false);
         return;
      }
      
      sprite.setEnabled(true);
      
      // Non-looping modes spend their first call only moving timer off 0, so frame 0 waits one
      // extra tick.
      if(this.loopMode != -1 && this.timer == 0){
         this.timer = 1;
         return;
      }
      
      this.timer = this.timer + elapsedTime;
      
      if(this.timer > 0x7fffffff - timeout){
         this.timer = 0;
         this.nextTick = this.timer + this.delay;
      }
      
      if(this.timer < this.nextTick){
         return;
      }
      
      this.nextTick = this.timer + this.delay;
      if(this.nextTick > 0x7fffffff - timeout){
         this.timer = 0;
         this.nextTick = this.timer + this.delay;
      }
      
      if(texture != null && sprite != null && this.loopMode != 2){
         if(this.frameNo < 0 || this.frameNo >= this.frameCount){
            LogUtil.debug("存在しないアニメーションフレームを描画している！！！");
         } else {
            int width = texture.getWidth();
            int height = texture.getHeight();
            if(width > 0 && height > 0){
               int cx = texture.getWidth();
               // A 64x256 texture with frameCount 4 gives 64x64 cells, and frame 2 is clipped from
               // y 128.
               int cy = texture.getHeight() / this.frameCount;
               drawClip2(texture, sprite, this.frameNo, cx, cy);
            }
         }
      }
      
      if(this.fadingOut != false){
         this.elapsed = this.elapsed + elapsedTime;
         // The product is divided by the duration, so with maxValue 255 over 60 frames alpha
         // reaches 0 after 60 frames.
         int alpha = this.maxValue - this.maxValue * this.elapsed / this.fadeOutDuration;
         if(this.host.isSkipping() != false || forceState){
            alpha = 0;
         }
         
         if(sprite != null){
            sprite.setAlpha(alpha);
         }
         
         // A finished fade-out empties the layer, frees its sprite and texture, and returns before
         // the frame counter moves.
         if(alpha <= 0){
            reset();
            sprite.close();
            texture.release();
            return;
         }
         
      } else if(this.fadeInDuration <= 0){
         sprite.setAlpha(this.maxValue);
      } else {
         this.elapsed = this.elapsed + elapsedTime;
         // Scaled as in the fade-out: 255 over 30 frames reaches 255 at frame 30.
         int alpha = this.maxValue * this.elapsed / this.fadeInDuration;
         if(this.host.isSkipping() != false || forceState){
            alpha = this.maxValue;
         }
         
         // Zeroing fadeInDuration sends later ticks to the plain full-alpha branch; for kind 1 the
         // host is also told setLevelByTarget(0, 0).
         if(alpha >= this.maxValue){
            alpha = this.maxValue;
            if(this.kind == 1){
               this.host.setLevelByTarget(0, 0);
            }
            this.fadeInDuration = 0;
         }
         
         if(sprite != null){
            sprite.setAlpha(alpha);
         }
      }
      
      this.frameNo = this.frameNo + 1;
      // Mode 0 resets and frees resources, then sets finished, which has to come after reset
      // because reset clears it. Mode -1 wraps to 0. Mode 1 stays on the last frame, so each later
      // step redraws that frame. Mode 2 rewinds and marks finished.
      if(this.frameNo >= this.frameCount){
         if(this.loopMode == 0){
            reset();
            sprite.close();
            texture.release();
            this.finished = true;
         } else if(this.loopMode == -1){
            this.frameNo = 0;
         } else if(this.loopMode == 1){
            this.frameNo = this.frameCount - 1;
            this.finished = true;
         } else if(this.loopMode == 2){
            this.frameNo = 0;
            this.finished = true;
         }
      }
      
      return;
   }
   
   public int getSaveMode() {
      int value;
      
      if(this.loopMode == -1){
         value = 1;
      } else if(this.loopMode == 1){
         value = 2;
      } else if(this.loopMode == 2){
         value = 3;
      } else {
         value = 0;
      }
      
      return value;
   }

   /**
    * Reads the 22-byte record saveState writes: ints for kind, cellWidth and frameCount at 0, 4
    * and 8, the mode byte at 12, the textureIndex byte at 13, colour at 14 and maxValue at 18.
    */
   public void loadState(byte[] data, int offset) {
      int pattern = readInt(data, offset + 0);
      int width = readInt(data, offset + 4);
      int count = readInt(data, offset + 8);
      int mode = decodeMode(data[offset + 12]);
      int index = data[offset + 13]; // sign-extend
      int color = readInt(data, offset + 14);
      int alpha = readInt(data, offset + 18);
      
      // A fade-out in progress forces changed, so such a restore never sets active here;
      // setAnimation then cancels the fade.
      if(this.fadingOut != false){
         this.changed = true;
      }
      
      setAnimation(pattern, width, count, mode, index, color, alpha);
      // active is set only when the record matched every current setting and changed was already
      // clear; otherwise active keeps its value.
      if(this.changed == false && pattern != 0){
         this.active = true;
      }
      
      return;
   }

   /**
    * An empty or fading layer is stored as a zero record, which loadState turns into kind 0 and a
    * reset. textureIndex is cut to one byte and read back sign-extended, so only -128 to 127
    * survive unchanged.
    */
   public void saveState(byte[] data, int offset) {
      if(this.kind <= 0 || this.fadingOut != false){
         writeInt(data, offset + 0, 0);
         writeInt(data, offset + 4, 0);
         writeInt(data, offset + 8, 0);
         data[offset + 12] = 0;
         data[offset + 13] = 0;
         writeInt(data, offset + 14, 0);
         writeInt(data, offset + 18, 0);
      } else {
         writeInt(data, offset + 0, this.kind);
         writeInt(data, offset + 4, this.cellWidth);
         writeInt(data, offset + 8, this.frameCount);
         data[offset + 12] = (byte)getSaveMode();
         data[offset + 13] = (byte)this.textureIndex;
         writeInt(data, offset + 14, this.color);
         writeInt(data, offset + 18, this.maxValue);
      }
      
      return;
   }

   /**
    * Inactive or looping layers count as finished unless changed is set. A mode-0 strip reports
    * false while it runs and true once its final reset clears active and changed. Mode 1 waits for
    * finished, and mode 2 is done at once.
    */
   public boolean isFinished() {
      if(this.active == false || this.loopMode == -1){
         if(this.changed != false){
            return false;
         }
         
         return true;
      }
      
      if(this.loopMode == 0){
         return false;
      }
      
      if(this.loopMode == 1){
         if(this.finished != false){
            return true;
         }

         return false;
      }
      
      return true;
   }

   /**
    * Each differing argument is stored and sets changed; equal values leave changed as it was,
    * possibly true from an earlier call. kind 0 resets instead and returns false. Mode 1 positions
    * on the last frame, mode -1 rewinds only when changed is set, and other modes rewind; each
    * rewind also restarts timer and nextTick.
    */
   public boolean setAnimation(int kind, int cellWidth, int frameCount, int loopMode, int textureIndex, int color, int maxValue) {
      if(kind == 0){
         reset();
         this.kind = kind;
         return this.changed;
      }
      
      if(EngineCore.debugMode != false){
         LogUtil.debug("作り直しファイル種類=" + this.host.maskNames[kind] + " ID[" + kind + "]");
      }
      
      if(this.kind != kind){
         this.kind = kind;
         this.changed = true;
      }
      
      if(this.cellWidth != cellWidth){
         this.cellWidth = cellWidth;
         this.changed = true;
      }
      
      if(this.frameCount != frameCount){
         this.frameCount = frameCount;
         this.changed = true;
      }
      
      if(this.loopMode != loopMode){
         this.loopMode = loopMode;
         this.changed = true;
      }
      
      if(this.textureIndex != textureIndex){
         this.textureIndex = textureIndex;
         this.changed = true;
      }
      
      if(this.color != color){
         this.color = color;
         this.changed = true;
      }
      
      if(this.maxValue != maxValue){
         this.maxValue = maxValue;
         this.changed = true;
      }
      
      this.fadingOut = false;
      
      if(this.loopMode == 1){
         this.timer = 0;
         this.nextTick = this.timer + this.delay;
         this.frameNo = this.frameCount - 1;
      } else if(this.loopMode == -1){
         if(this.changed != false){
            this.timer = 0;
            this.nextTick = this.timer + this.delay;
            this.frameNo = 0;
         }
      } else {
         this.timer = 0;
         this.nextTick = this.timer + this.delay;
         this.frameNo = 0;
      }
      
      if(kind == 0xa){
         this.delay = 2;
      }
   
      return this.changed;
   }

   /**
    * update does nothing until active is set; a converted duration of 0 or less makes it show full
    * alpha immediately.
    */
   public void startMask(int duration) {
      this.elapsed = 0;
      this.fadeInDuration = EngineCore.toFrameCount(duration);
      this.active = true;
      LogUtil.info("Start Mask(" + kind + ")");
      return;
   }

   public void startFade(int duration) {
      this.fadingOut = true;
      this.elapsed = 0;
      this.fadeOutDuration = EngineCore.toFrameCount(duration);
      return;
   }

   /**
    * Frame n uses rows n*height up to (n+1)*height. With height 64 on a 256-high texture, frame 3
    * is clipped from y 192, while frame 4 would need 320 rows and gets an empty clip. Kind 1
    * starts one row lower.
    */
   public void setClipRect(Texture texture, Sprite sprite, int frame, int width, int height) {
      if(frame < 0){
         sprite.setClip(0, 0, 0, 0);
         LogUtil.debug("MASK2::ANIMATON INDEX ERROR !!!");
      } else if(texture.getHeight() < (height * frame) + height){
         sprite.setClip(0, 0, 0, 0);
         LogUtil.debug("MASK2::ANIMATON TEXTURE SIZE OVER !!!");
      } else if(this.kind == 1){
         sprite.setClip(0, (height * frame) + 1, width, height);
      } else {
         sprite.setClip(0, height * frame, width, height);
      }
   
      return;
   }

   public void writeInt(byte[] data, int offset, int value) {
      ByteUtils.writeInt(value, data, offset);
      return;
   }

   public int readInt(byte[] data, int offset) {
      return ByteUtils.readInt(data, offset);
   }

}
