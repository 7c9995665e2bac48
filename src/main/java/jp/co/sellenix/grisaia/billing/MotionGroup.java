/*
 * Groups the motions that drive one display layer and folds their per-frame outputs into the
 * shared deltaOffset transform, which applyView then pushes to the engine. Callers add motions,
 * call start() to activate them, and then call one advance variant per frame to step the running
 * ones. Tags 8 and 11 replace scale, tag 9 replaces alpha, and every other tag adds position and
 * rotation. A layerId below the engine's CG buffer count moves that layer directly; a higher one
 * moves every scene found for layerId - 30, using positions captured earlier by saveSlots.
 */
package jp.co.sellenix.grisaia.billing;

import java.util.ArrayList;
import jp.co.sellenix.advsys.AdvEngine;
import jp.co.sellenix.androidlib.util.LogUtil;

class MotionGroup {
   /**
    * A negative value turns applyView into a no-op; values at or above getCgBufferCount are mapped
    * to a player id by subtracting 30.
    */
   public int layerId;
   /**
    * Per-frame accumulator: posX/posY are zeroed after each apply, while rotation, scale and alpha
    * persist until they are overwritten.
    */
   public Transform deltaOffset;
   /**
    * Anchor position for the direct-layer path; set by setPosition and read by applyToLayer.
    */
   public Transform basePos;
   private boolean running;
   public boolean visible;
   public boolean dirty;
   private ArrayList motions;
   /**
    * Starts with 8 entries; saveSlots replaces it with a larger array when more scenes are found,
    * and nothing here shrinks it.
    */
   private SavedSlot[] savedSlots = new SavedSlot[8];
   /**
    * Running total of every position delta applied since init; both apply paths add the delta to
    * it before positioning.
    */
   private float scrollX;
   private float scrollY;

   public MotionGroup(int layerId) {
      this.init(layerId);
   }

   /**
    * Leaves motions null, so init must run again before any method that reads the list.
    */
   public void reset() {
      int count = this.motions.size();

      for(int index = 0; index < count; ++index) {
         this.motions.set(index, null);
      }

      this.motions.clear();
      this.running = false;
      this.visible = false;
      this.deltaOffset = null;
      this.basePos = null;
      this.motions = null;
   }

   /**
    * Builds fresh zeroed transforms, scroll and list. savedSlots and dirty keep their values.
    */
   public void init(int layerId) {
      this.layerId = layerId;
      this.deltaOffset = null;
      this.deltaOffset = new Transform();
      this.basePos = null;
      this.basePos = new Transform();
      this.scrollY = this.scrollX = 0.0F;
      if(this.motions != null) {
         this.motions.clear();
         this.motions = null;
      }

      this.motions = new ArrayList();
      this.running = false;
      this.visible = false;
   }

   void setPosition(int x, int y, float scaleX, float scaleY, int alpha, int rotX, int rotY, int rotZ) {
      this.basePos.set(x, y, rotX, rotY, rotZ, scaleX, scaleY, alpha);
      // The delta carries the same rotation, scale and alpha but zero position, because the
      // absolute x,y lives only in basePos and the delta holds increments.
      this.deltaOffset.set(0.0F, 0.0F, rotX, rotY, rotZ, scaleX, scaleY, alpha);
   }

   /**
    * Passes the area to each motion's start; ShakeMotion's start ignores it.
    */
   public void resizeAll(int x, int y, int width, int height, int mode) {
      int count = this.motions.size();

      for(int index = 0; index < count; ++index) {
         ((Motion)this.motions.get(index)).start(x, y, width, height, mode);
      }

   }

   /**
    * Jumps every running motion to its end through its reset, folds each final output in, and
    * applies only if at least one motion was running. The motions stay in the list.
    */
   public void update(AdvEngine engine) {
      boolean applied = false;
      int index = 0;

      while(true) {
         int count = this.motions.size();
         if(index >= count) {
            if(applied) {
               this.applyView(engine);
            }

            return;
         }

         Motion motion = (Motion)this.motions.get(index);
         if(motion.isRunning()) {
            motion.reset();
            applied = true;
            int tag = motion.tag;
            // Tags 8 and 11 overwrite scale, tag 9 overwrites alpha, and any other tag is additive
            // through accumulate.
            if(tag != 8 && tag != 11) {
               if(tag == 9) {
                  this.deltaOffset.copyAlpha(motion.getOutput());
               } else {
                  this.accumulate(motion);
               }
            } else {
               this.deltaOffset.copyScale(motion.getOutput());
            }
         }

         ++index;
      }
   }

   public void addMotion(Motion motion) {
      this.motions.add(motion);
      this.dirty = true;
   }

   /**
    * Running state is read before stepping, so a motion that ends during this call still counts as
    * running. Example: two motions, one already stopped and one that finishes now, gives count 2
    * and stopped 1, so this call applies and returns false; the next call returns true. An empty
    * list returns true at once.
    */
   public boolean advance(AdvEngine engine, int frames) {
      int count = this.motions.size();
      int stopped = 0;

      for(int index = 0; index < count; ++index) {
         Motion motion = (Motion)this.motions.get(index);
         if(motion.isRunning()) {
            motion.advanceDelay(frames);
            motion.update();
            int tag = motion.tag;
            if(tag == 8 || tag == 11) {
               this.deltaOffset.copyScale(motion.getOutput());
            } else if(tag == 9) {
               this.deltaOffset.copyAlpha(motion.getOutput());
            } else {
               this.accumulate(motion);
            }
         } else {
            ++stopped;
         }
      }

      // every motion has stopped: the group is finished
      if(count == stopped) {
         // No applyView here: the last movement was applied on the previous call.
         this.running = false;

         for(int index = 0; index < count; ++index) {
            this.motions.set(index, null);
         }

         this.motions.clear();
         return true;
      }

      this.applyView(engine);
      return false;
   }

   /**
    * Steps only looping (repeatCount -1) running motions, then forces delta alpha to the given
    * value even if nothing advanced. It applies only when at least one motion moved, and it
    * returns false.
    */
   public boolean advanceOnce(AdvEngine engine, int frames, int alpha) {
      int advanced = 0;

      for(int index = 0; index < this.motions.size(); ++index) {
         Motion motion = (Motion)this.motions.get(index);
         if(motion.repeatCount == -1 && motion.isRunning()) {
            motion.advanceDelay(frames);
            motion.update();
            int tag = motion.tag;
            if(tag != 8 && tag != 11) {
               if(tag == 9) {
                  this.deltaOffset.copyAlpha(motion.getOutput());
               } else {
                  this.accumulate(motion);
               }
            } else {
               this.deltaOffset.copyScale(motion.getOutput());
            }

            ++advanced;
         }
      }

      this.deltaOffset.alpha = alpha;
      if(advanced > 0) {
         this.applyView(engine);
      }

      return false;
   }

   public void start() {
      this.running = true;

      for(int index = 0; index < this.motions.size(); ++index) {
         ((Motion)this.motions.get(index)).activate();
      }

   }

   /**
    * With onlyLooping false, any tag-7 motion counts; with true, only a tag-7 motion whose
    * repeatCount is -1. Running state is not checked, and an empty list gives false.
    */
   public boolean hasBlocking(boolean onlyLooping) {
      int index = 0;

      boolean blocking;
      while(true) {
         int count = this.motions.size();
         blocking = false;
         if(index >= count) {
            break;
         }

         Motion motion = (Motion)this.motions.get(index);
         if(motion.tag == 7) {
            if(!onlyLooping) {
               blocking = true;
               break;
            }

            if(motion.repeatCount == -1) {
               blocking = true;
               break;
            }
         }

         ++index;
      }

      return blocking;
   }

   /**
    * Does nothing for a null engine or a negative layerId.
    */
   public void applyView(AdvEngine engine) {
      if(engine != null && this.layerId >= 0) {
         if(this.layerId < engine.getCgBufferCount()) {
            this.applyToLayer(engine);
         } else {
            this.applyFromSaved(engine);
         }

      }
   }

   /**
    * Transform.add sums only position and rotation, so scale and alpha from such motions are
    * dropped.
    */
   public void accumulate(Motion motion) {
      this.deltaOffset.add(motion.getOutput());
   }

   /**
    * The same stepping as advanceOnce, but without the alpha override; it returns false.
    */
   public boolean advanceLoop(AdvEngine engine, int frames) {
      boolean advanced = false;

      for(int index = 0; index < this.motions.size(); ++index) {
         Motion motion = (Motion)this.motions.get(index);
         if(motion.repeatCount == -1 && motion.isRunning()) {
            motion.advanceDelay(frames);
            motion.update();
            advanced = true;
            int tag = motion.tag;
            if(tag != 8 && tag != 11) {
               if(tag == 9) {
                  this.deltaOffset.copyAlpha(motion.getOutput());
               } else {
                  this.accumulate(motion);
               }
            } else {
               this.deltaOffset.copyScale(motion.getOutput());
            }
         }
      }

      if(advanced) {
         this.applyView(engine);
      }

      return false;
   }

   /**
    * One-shot motions are finished at once and removed, whether or not they were running; looping
    * ones are stepped one frame. The return value counts looping motions, including stopped ones.
    * The view is always applied.
    */
   public int advanceAndCount(AdvEngine engine, int frames) {
      ArrayList finished = new ArrayList();
      int count = this.motions.size();
      int loopingCount = 0;

      for(int index = 0; index < count; ++index) {
         Motion motion = (Motion)this.motions.get(index);
         if(motion.repeatCount != -1) {
            // one-shot motions jump to their end and are dropped
            if(motion.isRunning()) {
               motion.reset();
               int tag = motion.tag;
               if(tag != 8 && tag != 11) {
                  if(tag == 9) {
                     this.deltaOffset.copyAlpha(motion.getOutput());
                  } else {
                     this.accumulate(motion);
                  }
               } else {
                  this.deltaOffset.copyScale(motion.getOutput());
               }
            }

            finished.add(motion);
         } else {
            if(motion.repeatCount == -1 && motion.isRunning()) {
               motion.advanceDelay(frames);
               motion.update();
               int tag = motion.tag;
               if(tag != 8 && tag != 11) {
                  if(tag == 9) {
                     this.deltaOffset.copyAlpha(motion.getOutput());
                  } else {
                     this.accumulate(motion);
                  }
               } else {
                  this.deltaOffset.copyScale(motion.getOutput());
               }
            }

            ++loopingCount;
         }
      }

      // Removal waits until after the scan so the indices stay valid while iterating.
      for(int index = 0; index < finished.size(); ++index) {
         this.motions.remove(finished.get(index));
      }

      this.applyView(engine);
      return loopingCount;
   }

   /**
    * Example: layerId 32 targets the scenes for player 2. Scroll grows once per call, not once per
    * scene.
    */
   public void applyFromSaved(AdvEngine engine) {
      int playerId = this.layerId - 30;
      ArrayList sceneIds = SceneUtil.findScenesWithId(engine, playerId);
      this.scrollX += this.deltaOffset.posX;
      this.scrollY += this.deltaOffset.posY;
      int[] position = new int[2];
      int count = sceneIds.size();
      // A count mismatch is only logged: scenes past the slot array, or those with null slots, are
      // skipped.
      if(count != this.savedSlots.length) {
         LogUtil.error("Pl[" + playerId + "] Num[" + count + "] Save[" + this.savedSlots.length + "]");
      }

      for(int index = 0; index < count; ++index) {
         int sceneId = ((Integer)sceneIds.get(index)).intValue();
         if(index < this.savedSlots.length && this.savedSlots[index] != null) {
            engine.getLayerPosition(sceneId, position);
            int[] extras = SceneUtil.getSceneExtraDataBySlot(engine, sceneId);
            // The offset is the scene's own extra data shifted by the total scroll.
            engine.setLayerOffset(sceneId, (int)(extras[0] + this.scrollX), (int)(extras[1] + this.scrollY));
            if(this.deltaOffset.scaleX != 0.0F) {
               engine.setLayerScale(sceneId, this.deltaOffset.scaleX);
            }

            int[] flags = SceneUtil.getSceneFlags(engine, sceneId);
            engine.setLayerRotation(sceneId, (int)(flags[2] + this.deltaOffset.rotZ));
            engine.setLayerRotationY(sceneId, (int)(flags[1] + this.deltaOffset.rotY));
            engine.setLayerRotationX(sceneId, (int)(flags[0] + this.deltaOffset.rotX));
            float slotX = this.savedSlots[index].posX + this.scrollX;
            float slotY = this.savedSlots[index].posY + this.scrollY;
            engine.setLayerPosition(sceneId, (int)slotX, (int)slotY);
            // Unlike applyToLayer, alpha here is added to the layer's current value, and only when
            // the truncated delta is nonzero.
            if((int)this.deltaOffset.alpha != 0) {
               int currentAlpha = engine.getLayerAlpha(sceneId);
               engine.setLayerAlpha(sceneId, currentAlpha + (int)this.deltaOffset.alpha);
            }
         }
      }

      // Position increments are consumed; the total stays in scrollX/scrollY.
      this.deltaOffset.posX = 0.0F;
      this.deltaOffset.posY = 0.0F;
   }

   public boolean isRunning() {
      return this.running;
   }

   /**
    * Example: basePos (100,50), scroll (0,0) and delta posX 3 move the scroll to 3 and the layer
    * to (103,50). Rotation and alpha are set absolutely from the delta, including an alpha of 0.
    */
   public void applyToLayer(AdvEngine engine) {
      int[] position = new int[2];
      engine.getLayerPosition(this.layerId, position);
      int[] extras = SceneUtil.getSceneExtraDataBySlot(engine, this.layerId);
      engine.setLayerOffset(this.layerId, extras[0], extras[1]);
      if(this.deltaOffset.scaleX != 0.0F) {
         engine.setLayerScale(this.layerId, this.deltaOffset.scaleX);
      }

      engine.setLayerRotation(this.layerId, (int)this.deltaOffset.rotZ);
      engine.setLayerRotationY(this.layerId, (int)this.deltaOffset.rotY);
      engine.setLayerRotationX(this.layerId, (int)this.deltaOffset.rotX);
      this.scrollX += this.deltaOffset.posX;
      this.scrollY += this.deltaOffset.posY;
      int layer = this.layerId;
      float x = this.basePos.posX + this.scrollX;
      float y = this.basePos.posY + this.scrollY;
      engine.setLayerPosition(layer, (int)x, (int)y);
      engine.setLayerAlpha(this.layerId, (int)this.deltaOffset.alpha);
      this.deltaOffset.posX = 0.0F;
      this.deltaOffset.posY = 0.0F;
   }

   /**
    * True only when no running motion is one-shot and at least one running motion loops. Examples:
    * [running looping, stopped one-shot] gives true, any running one-shot gives false, and an
    * empty list gives false.
    */
   public boolean isWaitingForTrigger() {
      boolean waiting = false;
      int index = 0;
      int loopingCount = 0;

      while(true) {
         int count = this.motions.size();
         if(index >= count) {
            if(loopingCount != 0) {
               waiting = true;
            }

            return waiting;
         }

         Motion motion = (Motion)this.motions.get(index);
         if(motion.isRunning() && motion.repeatCount != -1) {
            break;
         }

         if(motion.isRunning() && motion.repeatCount == -1) {
            ++loopingCount;
         }

         ++index;
      }

      return waiting;
   }

   /**
    * Each entry reads "layerId description", for example "5 " followed by the text, and is taken
    * only from looping, unpaused motions that have a description.
    */
   public ArrayList collectDescriptions() {
      ArrayList descriptions = new ArrayList();
      int index = 0;

      while(true) {
         int count = this.motions.size();
         if(index >= count) {
            return descriptions;
         }

         Motion motion = (Motion)this.motions.get(index);
         if(motion.repeatCount == -1 && !motion.paused) {
            String description = motion.getDescription();
            if(description != null) {
               descriptions.add(this.layerId + " " + description);
            }
         }

         ++index;
      }
   }

   /**
    * Must run before applyFromSaved fills the slots it reads. Growing the array replaces it, so
    * every slot is rebuilt; otherwise existing slots are reused in place.
    */
   public void saveSlots(AdvEngine engine) {
      ArrayList sceneIds = SceneUtil.findScenesWithId(engine, this.layerId - 30);
      int count = sceneIds.size();
      if(this.savedSlots.length < count) {
         this.savedSlots = null;
         this.savedSlots = new SavedSlot[count];
      }

      int[] position = new int[2];

      for(int index = 0; index < count; ++index) {
         int sceneId = ((Integer)sceneIds.get(index)).intValue();
         engine.getLayerPosition(sceneId, position);
         if(this.savedSlots[index] != null) {
            this.savedSlots[index].assign(sceneId, position);
         } else {
            this.savedSlots[index] = new SavedSlot(this, sceneId, position);
         }
      }

   }

   public void markReady() {
      for(int index = 0; index < this.motions.size(); ++index) {
         ((Motion)this.motions.get(index)).setIndex(1);
      }

   }
}
