/*
 * Drives up to five overlay mask animations as a script event. onFinish polls the shared slot-data
 * array once per scheduler pass and dispatches on its command: fade masks by target, restart
 * inactive masks, or show a new mask named by a label. Each mask is an AnimationState, paired by
 * index with a texture and a sprite in a ResourcePool. showMask picks a slot through findFreeSlot,
 * reloads the texture from cg/<name>.pt2 when the state reports a change, then draws it.
 * getInstance must run before onFinish because it builds both arrays, and saveSize and load keep
 * each state in a fixed 22-byte record.
 */
package jp.co.sellenix.grisaia.billing;

import java.util.ArrayList;

import jp.co.sellenix.advsys.event.BaseEvent;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.gesture.GestureManager;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.util.LogUtil;

public class MaskEffect
  extends BaseEvent
{
  /**
   * Textures and sprites indexed like masks, sized maxMasks + extraLayers, so the pool holds one
   * more entry than there are mask states; restoreMasks waits on every entry, including the extra
   * one.
   */
  private ResourcePool layers = null;
  /**
   * Set to false when a show command arrives in the slot data; onFinish sets it back to true once
   * that command has been handled.
   */
  private boolean idle = true;
  private AnimationState[] masks = null;
  private int maxMasks = 5;
  int maskIndex;
  private int extraLayers = 1;
  private int layerLimit = this.maxMasks;
  /**
   * Set by load when any restored state is flagged changed. The onFinish loop then calls
   * restoreMasks until it returns true, and showMask gives up early while the flag is set.
   */
  private boolean restorePending = false;
  private int screenWidth = 854;
  private int screenHeight = 480;
  private int blendAmount = 200;

  /**
   * The index into this table is the mask kind stored in AnimationState. Kind 0 maps to the empty
   * name, which findFreeSlot treats as free and showMask ignores. mask_mazurua appears at both 10
   * and 18, so indexOfMask returns 10 for it.
   */
  String[] maskNames = { "", // 0
      "bg50d_fire", // 1
      "bgi_attack", // 2
      "mask_blasta", // 3
      "mask_blooda", // 4
      "mask_dageki02ji", // 5
      "mask_dageki06ji", // 6
      "mask_dageki10ji", // 7
      "mask_dageki12ji", // 8
      "mask_kaji01", // 9
      "mask_mazurua", // 10
      "mask_noizu", // 11
      "mask_rain01a", // 12
      "mask_rain01b", // 13
      "mask_rain03a", // 14
      "mask_slashl", // 15
      "mask_slashr", // 16
      "parts_hamonw", // 17
      "mask_mazurua", // 18
      "mask_fire", // 19
      "bg15n_stop" // 20
  };

  /**
   * Linear search against the lowercased argument while entries are compared as stored, so
   * "MASK_FIRE" gives 19 and an unknown name gives -1. An empty string matches entry 0, and a null
   * argument throws.
   */
  public int indexOfMask(String paramString)
  {
    for (int i = 0; i < this.maskNames.length; i++)
    {
      String str = paramString.toLowerCase();
      if (this.maskNames[i].compareTo(str) == 0) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Writes each non-null state at offset i * 22, so the buffer must hold at least 110 bytes; 110
   * is returned even when masks is null and nothing was written.
   */
  @Override
  public int saveSize(byte[] paramArrayOfByte)
  {
    int i = 0;
    if (this.masks != null) {
      for (i = 0; i < this.maxMasks; i++) {
        if (this.masks[i] != null) {
          this.masks[i].saveState(paramArrayOfByte, i * 22);
        }
      }
    }
    return this.maxMasks * 22;
  }

  /**
   * Starts a fade on every state whose textureIndex equals the target. A bg50d_fire mask also
   * fades target 7, and a mask_kaji01 mask also fades target 0, which follows the companion masks
   * that onFinish shows for those kinds. All entries of masks must be non-null.
   */
  public void setLevelByTarget(int paramInt1, int paramInt2)
  {
    for (int i = 0; i < this.masks.length; i++) {
      if (this.masks[i].textureIndex == paramInt1)
      {
        this.masks[i].startFade(paramInt2);
        if (this.masks[i].kind == indexOfMask("bg50d_fire")) {
          setLevelByTarget(7, paramInt2);
        } else if (this.masks[i].kind == indexOfMask("mask_kaji01")) {
          setLevelByTarget(0, paramInt2);
        }
      }
    }
  }

  /**
   * Takes the slot already on this textureIndex, or else the first empty one. Kind 0 is rejected
   * only after that search, so it changes nothing. When play flags the state as changed, the
   * slot's sprite and texture are released and the new texture is loaded, yielding until it is
   * ready. A stop request or a pending restore abandons the show before draw and leaves changed
   * set.
   */
  public void showMask(int textureIndex, int kind, int totalTime, int fadeInTime, int fadeOutTime, int color, int targetAlpha)
  {
    int j = findFreeSlot(textureIndex);
    if (j == -1)
    {
      LogUtil.error("同時Mask数 Over");
      return;
    }
    if (kind == 0) {
      return;
    }
    this.masks[j].play(kind, totalTime, fadeInTime, fadeOutTime, textureIndex, color, targetAlpha);
    String str2 = getMaskName(kind);
    Texture localTexture = this.layers.textures[j];
    Sprite localSprite = this.layers.drawables[j];
    if (this.masks[j].changed)
    {
      localSprite.setEnabled(false);
      localSprite.close();
      localTexture.release();
      yieldNode();
      if (shouldStop()) {
        return;
      }
      if (this.restorePending) {
        return;
      }
      if (loadMaskTexture(j, str2))
      {
        while ((!this.layers.textures[j].isReady()) && (!this.restorePending) && (canContinue()))
        {
          yieldNode();
          if (shouldStop()) {
            return;
          }
        }
        if (this.restorePending) {
          return;
        }
      }
    }
    // The texture height is split into frameCount equal rows. For example, a 512-pixel-tall sheet
    // with frameCount 4 gives a frame height of 128. A frameCount of 0 is raised to 1 before the
    // division.
    int i = this.layers.textures[j].getWidth();
    int k = this.layers.textures[j].getHeight();
    if ((i > 0) && (k > 0))
    {
      if (this.masks[j].frameCount == 0) {
        this.masks[j].frameCount = 1;
      }
      k /= this.masks[j].frameCount;
    }
    this.masks[j].draw(localTexture, localSprite, i, k, this.blendAmount);
    // Cleared so that a later show on this slot keeps the loaded texture unless play flags a
    // change again.
    this.masks[j].changed = false;
  }

  /**
   * onInit always leaves masks null, so five fresh reset states are built here along with a pool
   * of six textures and sprites. A maskIndex of -1 means no sound label is pending.
   */
  @Override
  public boolean getInstance()
  {
    onInit();
    if (this.masks == null)
    {
      this.masks = new AnimationState[this.maxMasks];
      for (int i = 0; i < this.maxMasks; i++)
      {
        this.masks[i] = new AnimationState(this);
        this.masks[i].reset();
      }
    }
    this.layers = new ResourcePool(this.maxMasks + this.extraLayers, this.maxMasks + this.extraLayers);
    this.layers.allocate();
    this.idle = true;
    this.maskIndex = -1;
    return true;
  }

  @Override
  public void onInit()
  {
    if (this.layers != null)
    {
      this.layers.release();
      this.layers = null;
    }
    if (this.masks != null)
    {
      for (int i = 0; i < this.maxMasks; i++) {
        this.masks[i] = null;
      }
      this.masks = null;
    }
    this.idle = true;
    System.gc();
  }

  /**
   * Starts loading cg/<name>.pt2 into the slot's texture and returns true; callers poll isReady
   * because the texture may not be usable yet. A null or empty name loads nothing and returns
   * false.
   */
  public boolean loadMaskTexture(int paramInt, String paramString)
  {
    Texture localTexture = this.layers.textures[paramInt];
    if ((paramString != null) && (paramString.length() != 0))
    {
      localTexture.load("cg/" + paramString + ".pt2");
      return true;
    }
    return false;
  }

  /**
   * Reads each state back from the same 22-byte offsets that saveSize wrote; only states that
   * already exist are filled. If any state comes back flagged changed, its texture is stale, so
   * restorePending is set.
   */
  @Override
  public boolean load(byte[] paramArrayOfByte)
  {
    if (this.masks != null) {
      for (int i = 0; i < this.maxMasks; i++) {
        if (this.masks[i] != null)
        {
          this.masks[i].loadState(paramArrayOfByte, 22 * i);
          if (this.masks[i].changed) {
            this.restorePending = true;
          }
        }
      }
    }
    return true;
  }

  /**
   * Runs once per scheduler tick until stopped. Each pass first finishes any pending restore, then
   * handles a new command from the slot data. It then advances every state with the step value and
   * gesture validity. Finally it writes 3 to element 0 while any state is unfinished, and 1
   * otherwise.
   */
  @Override
  public void onFinish()
  {
    // Sound label carried across passes: a show command sets it from element 37, and a later 99
    // command plays it.
    String str = "";
    int[] arrayOfInt = getSlotData();
    setActive(false);
    arrayOfInt[0] = 1;
    boolean stop = false;
    int channel = 1;
    while ((canContinue()) && (!stop))
    {
      if (this.restorePending)
      {
        arrayOfInt[0] = 3;
        // restoreMasks returns false when stopped during a wait; the flag then stays set, so the
        // restore is retried on the next pass.
        if (restoreMasks()) {
          this.restorePending = false;
        }
        if (shouldStop()) {
          return;
        }
        yieldNode();
      }
      int step = orDefault(3);
      if (arrayOfInt != null)
      {
        if (arrayOfInt[1] != 0)
        {
          // Element 19 picks the command: -2 fades by target, 99 restarts masks, and any other
          // value means show. The show branch reads the same element as fadeOutTime.
          int command = arrayOfInt[19];
          if (command == -2)
          {
            arrayOfInt[0] = 3;
            // Here element 32 is the level, while the show branch reads it as the texture index.
            // Elements 20 to 24 list up to five targets, with -1 marking an unused entry.
            int level = arrayOfInt[32];
            for (int k = 0; k < 5; k++) {
              if (arrayOfInt[(k + 20)] != -1) {
                setLevelByTarget(arrayOfInt[(k + 20)], level);
              }
            }
            arrayOfInt[1] = 0;
            arrayOfInt[2] = 1;
          }
          else if (command == 99)
          {
            arrayOfInt[0] = 3;
            int k = 0;
            // Restarts every loaded mask that is not active. The fire kinds bg50d_fire and
            // mask_fire start at 200, and all others start at 0.
            for (int j = 0; j < this.maxMasks; j++) {
              if ((this.masks[j] != null) && (this.masks[j].kind != 0) && (!this.masks[j].active))
              {
                k = 0;
                if ((this.masks[j].kind == indexOfMask("bg50d_fire")) || (this.masks[j].kind == indexOfMask("mask_fire"))) {
                  k = 200;
                }
                this.masks[j].startMask(k);
              }
            }
            arrayOfInt[1] = 0;
            // Plays only when an earlier show command recorded a label index and channel is 1 or
            // 2.
            if ((this.maskIndex != -1) && ((channel == 1) || (channel == 2)) && (str != "") && (str != null)) {
              EngineCore.soundManager.loadAndPlaySe(channel, "pcm/" + str + ".ogg");
            }
          }
          else
          {
            this.idle = false;
          }
        }
        if (!this.idle)
        {
          setActive(true);
          arrayOfInt[0] = 3;
          int textureIndex = arrayOfInt[32];
          // Only the total time goes through toFrameCount; the fade times are passed on
          // unconverted.
          int totalTime = EngineCore.toFrameCount(arrayOfInt[17]);
          int fadeInTime = arrayOfInt[18];
          int fadeOutTime = arrayOfInt[19];
          String str1 = getLabel(arrayOfInt[33]);
          if (str1 == null) {
            str1 = "";
          }
          int targetAlpha = arrayOfInt[34];
          int color = arrayOfInt[35];
          int kind = indexOfMask(str1);
          this.maskIndex = arrayOfInt[37];
          channel = arrayOfInt[38];
          if (this.maskIndex == -1) {
            str = null;
          } else {
            str = getLabel(this.maskIndex);
          }
          showMask(textureIndex, kind, totalTime, fadeInTime, fadeOutTime, color, targetAlpha);
          if (shouldStop()) {
            return;
          }
          // Companion masks: bg50d_fire also shows mask_fire on texture index 7, and mask_kaji01
          // shows bg15n_stop on 0. Both use total time 60, fade-in 0 and fade-out 2.
          if (kind == indexOfMask("bg50d_fire"))
          {
            showMask(7, indexOfMask("mask_fire"), 60, 0, 2, 16777215, 255);
            if (shouldStop()) {
              return;
            }
          }
          if (kind == indexOfMask("mask_kaji01"))
          {
            showMask(0, indexOfMask("bg15n_stop"), 60, 0, 2, 16777215, 255);
            if (shouldStop()) {
              return;
            }
          }
          this.idle = true;
          setActive(false);
          arrayOfInt[0] = 1;
          arrayOfInt[1] = 0;
          arrayOfInt[2] = 1;
        }
      }
      boolean bool = GestureManager.getInstance().getState().position.valid;
      for (int i = 0; i < this.maxMasks; i++) {
        if (this.masks[i] != null)
        {
          Texture localTexture = this.layers.textures[i];
          Sprite localSprite = this.layers.drawables[i];
          this.masks[i].update(localTexture, localSprite, step, 3, bool);
        }
      }
      if (isAnyBusy())
      {
        arrayOfInt[0] = 3;
      }
      else
      {
        arrayOfInt[0] = 1;
        arrayOfInt[2] = 1;
      }
      yieldNode();
      if (shouldStop()) {
        stop = true;
      }
    }
  }

  /**
   * Null states are skipped; returns true as soon as one existing state is not finished.
   */
  public boolean isAnyBusy()
  {
    for (int i = 0; i < this.maxMasks; i++) {
      if ((this.masks[i] != null) &&
        (!this.masks[i].isFinished()))
        return true;
    }
    return false;
  }

  /**
   * Rebuilds missing states and snapshots each kind. It reloads the texture of every changed
   * state, then waits until every pool texture is ready. If a kind differs from the snapshot after
   * the wait, that texture is reloaded (for an empty name, the state's changed flag is cleared
   * instead) and the wait repeats. When nothing differs, each changed state with a kind is drawn,
   * restarted at 0 and marked unchanged.
   */
  public boolean restoreMasks()
  {
    if (this.masks == null) {
      this.masks = new AnimationState[this.maxMasks];
    }
    int i = 0;
    while (i < this.maxMasks)
    {
      if (this.masks[i] == null)
      {
        this.masks[i] = new AnimationState(this);
        this.masks[i].reset();
      }
      i += 1;
    }
    ArrayList<Integer> localArrayList = new ArrayList<>();
    for (i = 0; i < this.maxMasks; i++) {
      localArrayList.add(Integer.valueOf(this.masks[i].kind));
      if (this.masks[i].changed)
      {
        LogUtil.debug("*** Release Index " + i + "***");
        this.layers.drawables[i].setEnabled(false);
        this.layers.drawables[i].close();
        this.layers.textures[i].release();
        String str2 = getMaskName(this.masks[i].kind);
        if (str2 != "")
        {
          LogUtil.debug("*** Restore Load texture [" + i + "] " + str2 + "***");
          loadMaskTexture(i, str2);
        }
      }
    }
    while (canContinue())
    {
      for (i = 0; i < this.layers.textures.length; i++) {
        while ((!this.layers.textures[i].isReady()) && (canContinue()))
        {
          yieldNode();
          if (shouldStop()) {
            return false;
          }
        }
      }
      // the mask kinds may have changed while the textures were loading
      boolean unchanged = true;
      for (int j = 0; j < localArrayList.size(); j++) {
        if (this.masks[j].kind != localArrayList.get(j).intValue())
        {
          this.layers.textures[j].release();
          unchanged = false;
        }
      }
      if (!unchanged)
      {
        yieldNode();
        if (shouldStop()) {
          return false;
        }
        for (int j = 0; j < localArrayList.size(); j++) {
          if (this.masks[j].kind != localArrayList.get(j).intValue())
          {
            String str1 = getMaskName(this.masks[j].kind);
            if (!str1.equals("")) {
              loadMaskTexture(j, str1);
              localArrayList.set(j, Integer.valueOf(this.masks[j].kind));
            } else {
              localArrayList.set(j, Integer.valueOf(0));
              this.masks[j].changed = false;
            }
          }
        }
        continue;
      }
      for (i = 0; i < this.maxMasks; i++)
      {
        AnimationState localAnimationState = this.masks[i];
        Texture localTexture = this.layers.textures[i];
        Sprite localSprite = this.layers.drawables[i];
        if ((localAnimationState.changed) && (localAnimationState.kind != 0))
        {
          String str3 = getMaskName(localAnimationState.kind);
          if (str3 != "")
          {
            LogUtil.debug("*** Restore Sprite SET [" + i + "] " + str3 + "***");
            int k = this.layers.textures[i].getWidth();
            int m = this.layers.textures[i].getHeight();
            // Unlike showMask, a frameCount of 0 is not raised to 1 here; the full height is used
            // instead.
            if ((k > 0) && (m > 0) && (localAnimationState.frameCount > 0)) {
              m /= localAnimationState.frameCount;
            }
            localAnimationState.draw(localTexture, localSprite, k, m, this.blendAmount);
            localAnimationState.startMask(0);
            localAnimationState.changed = false;
          }
        }
      }
      // The loop runs until one pass finds no kind changes. If canContinue is false from the
      // start, nothing is drawn and true is still returned.
      break;
    }
    return true;
  }

  /**
   * Negative or out-of-range kinds give the empty string, the same name as kind 0.
   */
  public String getMaskName(int paramInt)
  {
    if ((paramInt > -1) && (paramInt < this.maskNames.length)) {
      return this.maskNames[paramInt];
    }
    return "";
  }

  /**
   * Returns the first slot that is either empty (kind 0) or already on this textureIndex. An
   * earlier empty slot wins over a later match: with slot 0 empty and slot 1 on index 3, a request
   * for 3 returns 0.
   */
  public int findFreeSlot(int paramInt)
  {
    for (int i = 0; i < this.maxMasks; i++) {
      if ((this.masks[i] != null) && ((this.masks[i].kind == 0) || (this.masks[i].textureIndex == paramInt))) {
        return i;
      }
    }
    return -1;
  }

  public boolean isStopping()
  {
    return (!canContinue()) || (shouldStop());
  }
}
