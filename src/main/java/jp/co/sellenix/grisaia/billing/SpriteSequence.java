/*
 * Plays a frame-by-frame sprite animation as a script event, loading frames into a five-entry ring
 * of textures and sprites. On its first pass onFinish reads timing, frame count, loop mode, layer
 * and an optional voice label from the slot data. It then loads frames 1 and 2, waits for both,
 * and shows the first. Later passes add up elapsed time; once frameDelay is reached and the next
 * texture is ready, they swap sprites, free the old slot and preload the following frame.
 * getInstance must run first to build the pool.
 */
package jp.co.sellenix.grisaia.billing;

import jp.co.sellenix.advsys.event.BaseEvent;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;

public class SpriteSequence
  extends BaseEvent
{
  /**
   * Elapsed-time threshold for the next swap; it starts at frameTime and is moved forward by
   * frameTime from the elapsed count at each swap.
   */
  int frameDelay;
  int frameTime;
  int totalTime;
  int frameCount;
  /**
   * -1 keeps playing past the last frame; any other value ends playback there.
   */
  int loopMode;
  int layer2;
  int scriptId;
  int voiceId;
  int voiceChannel;
  boolean ready;
  boolean stopped;
  ResourcePool sprites = null;
  
  /**
   * Values are written only when slot element 33 is 201, each truncated to its low 8 bits. Byte 4
   * holds the script id, which load checks against 201.
   */
  @Override
  public int saveSize(byte[] paramArrayOfByte)
  {
    int[] arrayOfInt = getSlotData();
    if ((arrayOfInt != null) && (arrayOfInt[33] == 201))
    {
      paramArrayOfByte[0] = ((byte)arrayOfInt[17]);
      paramArrayOfByte[1] = ((byte)arrayOfInt[18]);
      paramArrayOfByte[2] = ((byte)this.loopMode);
      paramArrayOfByte[3] = ((byte)this.layer2);
      paramArrayOfByte[4] = ((byte)this.scriptId);
      paramArrayOfByte[5] = ((byte)this.voiceId);
      paramArrayOfByte[6] = ((byte)this.voiceChannel);
    }
    return 6;
  }
  
  /**
   * The label is a format pattern taking the frame number; for example, "x%02d" with frame 3 loads
   * cg/x03.pt2. Loading may finish later, so callers poll isReady.
   */
  public void loadFrame(int paramInt1, String paramString, int paramInt2)
  {
    paramString = "cg/" + String.format(paramString, new Object[] { Integer.valueOf(paramInt2) }) + ".pt2";
    this.sprites.textures[paramInt1].load(paramString);
  }
  
  @Override
  public boolean getInstance()
  {
    onInit();
    this.sprites = new ResourcePool(5, 5);
    this.sprites.allocate();
    this.ready = false;
    this.stopped = false;
    this.scriptId = 0;
    this.voiceId = -1;
    System.gc();
    return true;
  }
  
  @Override
  public void onInit()
  {
    if (this.sprites != null)
    {
      this.sprites.release();
      this.sprites = null;
    }
    this.ready = false;
    this.stopped = false;
    this.scriptId = 0;
    this.voiceId = -1;
    this.frameDelay = 0;
    this.frameTime = 0;
    this.totalTime = 0;
    this.frameCount = 0;
    this.loopMode = 0;
    this.layer2 = 0;
    System.gc();
  }
  
  /**
   * The buffer is accepted only when byte 4, read unsigned, is 201. The other bytes are
   * sign-extended, so a saved -1 comes back as -1 and values above 127 come back negative.
   */
  @Override
  public boolean load(byte[] paramArrayOfByte)
  {
    if ((paramArrayOfByte[4] & 0xFF) == 201)
    {
      int[] arrayOfInt = getSlotData();
      if (arrayOfInt != null)
      {
        arrayOfInt[17] = paramArrayOfByte[0];
        arrayOfInt[18] = paramArrayOfByte[1];
        this.loopMode = paramArrayOfByte[2];
        this.layer2 = paramArrayOfByte[3];
        this.scriptId = paramArrayOfByte[4] & 0xFF;
        this.voiceId = paramArrayOfByte[5];
        this.voiceChannel = paramArrayOfByte[6];
      }
    }
    return true;
  }
  
  @Override
  public void onFinish()
  {
    queryValue(0);
    queryValue(1);
    queryValue(2);
    queryValue(3);
    queryValue(4);
    queryValue(5);
    queryValue(6);
    queryValue(7);
    queryValue(7);
    EngineCore.viewport.getRenderMode();
    EngineCore.viewport.getDrawMode();
    String str1 = "";
    int elapsed = 0;
    System.currentTimeMillis();
    this.ready = false;
    int[] arrayOfInt = getSlotData();
    String str2 = "";
    boolean stop = false;
    boolean preload = false;
    int frame = 0;
    int nextSlot = 1;
    int curSlot = 0;
    while ((canContinue()) && (!stop))
    {
      // A new command in element 19: -2 ends the event at once, and any other value becomes the
      // loop mode. Element 2 is set for every value except -2.
      if (arrayOfInt[1] != 0)
      {
        this.loopMode = arrayOfInt[19];
        if (this.loopMode == -1)
        {
          arrayOfInt[0] = 3;
          arrayOfInt[1] = 0;
        }
        else
        {
          if (arrayOfInt[19] == -2)
          {
            this.loopMode = 0;
            arrayOfInt[0] = 3;
            return;
          }
          arrayOfInt[0] = 3;
        }
        arrayOfInt[2] = 1;
      }
      // first pass: read the script parameters and show the first frame
      if ((arrayOfInt != null) && (!this.ready))
      {
        setActive(true);
        this.scriptId = arrayOfInt[33];
        // Any script id other than 201 ends the event here.
        if (this.scriptId != 201) {
          return;
        }
        arrayOfInt[0] = 3;
        this.totalTime = EngineCore.toFrameCount(arrayOfInt[17]);
        this.frameCount = arrayOfInt[18];
        this.loopMode = arrayOfInt[19];
        this.layer2 = (queryValue(arrayOfInt[32]) - 1);
        this.scriptId = arrayOfInt[33];
        str1 = getLabel(this.scriptId);
        // Frames share the total evenly; for example, 60 frames over 12 images gives 5 per image.
        this.frameTime = (this.totalTime / this.frameCount);
        this.frameDelay = this.frameTime;
        if ((EngineCore.debugMode) && ((str1 == null) || (str1 == ""))) {
          return;
        }
        this.voiceId = arrayOfInt[37];
        this.voiceChannel = arrayOfInt[38];
        if (this.voiceId > -1) {
          str2 = getLabel(this.voiceId);
        }
        if (this.frameCount > 0) {
          preload = true;
        }
        // Frame 1 goes into ring slot 0 and frame 2 into slot 1. The frame counter then stands at
        // 1, meaning the next file to fetch is frame + 1.
        loadFrame(curSlot, str1, 1);
        frame++;
        loadFrame(nextSlot, str1, frame + 1);
        while ((!this.sprites.textures[nextSlot].isReady()) && (canContinue()))
        {
          yieldNode();
          if (shouldStop()) {
            return;
          }
        }
        while ((!this.sprites.textures[curSlot].isReady()) && (canContinue()))
        {
          yieldNode();
          if (shouldStop()) {
            return;
          }
        }
        Texture localTexture = this.sprites.textures[curSlot];
        Sprite localSprite = this.sprites.drawables[curSlot];
        if ((localTexture != null) && (localTexture.getHeight() > 0) && (localTexture.getWidth() > 0))
        {
          localSprite.initTexture(localTexture, this.layer2);
          localSprite.setOffset(-27, 0);
          localSprite.setFrameSize(localTexture.getWidth() * 2, localTexture.getHeight() * 2);
          localSprite.setClip(0, 0, localTexture.getWidth(), localTexture.getHeight());
          localSprite.setAlpha(255);
          localSprite.setEnabled(true);
        }
        else
        {
          localSprite.setEnabled(false);
        }
        if (this.loopMode == -1) {
          arrayOfInt[0] = 1;
        }
        localSprite.setEnabled((localTexture != null) && (localTexture.getHeight() > 0) && (localTexture.getWidth() > 0));
        this.ready = true;
        setActive(false);
        // The voice label is played once, on sound channel 1.
        if (str2 != "") {
          EngineCore.soundManager.loadAndPlaySe(1, "pcm/" + str2 + ".ogg");
        }
      }
      // elapsed grows by orDefault(6) each pass until it reaches frameDelay, and is reset to 0
      // past 2147483641 so it stays clear of int overflow.
      if (this.frameDelay > elapsed)
      {
        elapsed += orDefault(6);
        if (elapsed > 2147483641) {
          elapsed = 0;
        }
      }
      else
      {
        Texture localTexture = this.sprites.textures[nextSlot];
        // If the next frame is not ready yet, the swap is retried on a later pass with elapsed
        // left as is.
        if (localTexture.isReady())
        {
          // The next swap is due one frame time after now; for example, frameTime 5 and elapsed 6
          // give 11. Near overflow, both values restart from a fresh frame.
          this.frameDelay = (this.frameTime + elapsed);
          if (this.frameDelay > Integer.MAX_VALUE - this.frameTime)
          {
            this.frameDelay = this.frameTime;
            elapsed = 0;
          }
          Sprite localSprite = this.sprites.drawables[nextSlot];
          if ((localTexture != null) && (localTexture.getHeight() > 0) && (localTexture.getWidth() > 0))
          {
            localSprite.initTexture(localTexture, this.layer2);
            localSprite.setOffset(-27, 0);
            localSprite.setFrameSize(localTexture.getWidth() * 2, localTexture.getHeight() * 2);
            localSprite.setClip(0, 0, localTexture.getWidth(), localTexture.getHeight());
            localSprite.setAlpha(255);
            if ((this.loopMode != -1) && (curSlot == this.frameCount - 1)) {
              localSprite.setEnabled(false);
            } else {
              localSprite.setEnabled(true);
            }
          }
          this.sprites.drawables[curSlot].setEnabled(false);
          this.sprites.drawables[curSlot].close();
          this.sprites.textures[curSlot].release();
          yieldNode();
          if (shouldStop()) {
            return;
          }
          // The ring wraps, so a next slot of 4 makes the following slot 0.
          int following = nextSlot + 1;
          if (following > 4) {
            following = 0;
          }
          frame++;
          // When the frame counter reaches frameCount it wraps to 0, and playback that is not
          // looping ends here.
          if (frame >= this.frameCount)
          {
            frame = 0;
            if (this.loopMode != -1) {
              return;
            }
          }
          // Frame files are numbered from 1, so counter value frame loads file frame + 1 into the
          // slot after next.
          if ((preload) && (frame < this.frameCount)) {
            loadFrame(following, str1, frame + 1);
          }
          curSlot = nextSlot;
          nextSlot = following;
        }
      }
      yieldNode();
      if (shouldStop()) {
        stop = true;
      }
    }
  }
  
  public boolean isStopping()
  {
    return (!canContinue()) || (shouldStop());
  }
}
