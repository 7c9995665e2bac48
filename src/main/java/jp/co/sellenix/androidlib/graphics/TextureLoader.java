/*
 * A GL task that turns a prepared pixel buffer into a GL texture under Texture.lock and then
 * reports the outcome to the Texture. setTextureSource supplies the target and buffer and marks
 * the loader ready. setPageSource or setBitmapSource can also record how to refill the buffer if
 * Texture.loadState shows that its contents were overwritten. release resets every field, returns
 * the loader to its pool if one was given, and wakes threads waiting on the Texture through
 * finishLoad and notifyAll.
 */
package jp.co.sellenix.androidlib.graphics;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Stack;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.util.LogUtil;

public class TextureLoader extends GlTask {

  private Stack pool;
  private Texture texture;
  private Buffer buffer;
  private int bufferOffset;
  private int width;
  private int height;
  private boolean ready = false;
  
  /**
   * 0 means no refill source, 1 means page data from setPageSource (needs a ByteBuffer), and 2
   * means a bitmap region from setBitmapSource (needs an IntBuffer).
   */
  private int reloadMode = 0;

  private String[] pageNames = null;
  private byte[] pageData = null;
  private int[] pageX = null;
  private int[] pageY = null;
  private int[] pageSizes = null;
  private int[] pageFlags = null;

  private Bitmap bitmap = null;
  private int offsetX = 0;
  private int offsetY = 0;
  private int regionWidth = 0;
  private int regionHeight = 0;

  public TextureLoader() {
    reset();
  }

  /**
   * Refills dest from the recorded source. It returns false for mode 0, for the wrong buffer type,
   * for a failed page expansion or for any exception.
   */
  private boolean uploadBuffer(Buffer dest){
    boolean result = false;
    try{
      if (reloadMode  == 1) {
        if (dest instanceof ByteBuffer) {
          result = true;
          // Pages are expanded from the last index down to the first, stopping at the first
          // failure so that result holds it.
          for (int i = pageNames.length -1; i >= 0; --i) {
            result = this.texture.expandFromStream((ByteBuffer)dest, pageNames[i], pageX[i], pageY[i], pageData, pageSizes[i], this.width, this.height, pageFlags[i]);
            if (!result) {
              break;
            }
          }
        } else {
          LogUtil.error("TextureCreater.execReLoad：dstがByteBufferじゃない");
        }
      } else if (reloadMode == 2) {
        if (dest instanceof IntBuffer) {
          this.texture.copyBitmapPixels((IntBuffer)dest, this.regionWidth, this.bitmap, this.offsetX, this.offsetY, this.regionWidth, this.regionHeight);
          result = true;
        } else {
          LogUtil.error("TextureCreater.execReLoad：dstがIntBufferじゃない");
        }
      }
    } catch (Exception exception) {
      result = false;
    }
    
    if (EngineCore.debugMode) {
      if (result) {
        LogUtil.info("テクスチャ作成用のテンポラリ再作成が成功");
      } else {
        LogUtil.error("テクスチャ作成用のテンポラリ再作成が失敗");
      }
    }
    return result;    
  }
  /**
   * 状態をリセット
   */
  private void reset() {
    this.pool = null;
    this.texture = null;
    this.buffer = null;
    this.bufferOffset = 0;
    this.width = 0;
    this.height = 0;
    this.ready = false;
    this.reloadMode = 0;
    this.pageNames = null;
    this.pageData = null;
    this.pageX = null;
    this.pageY = null;
    this.pageSizes = null;
    this.pageFlags = null;
    this.bitmap = null;
    this.offsetX  = 0;
    this.offsetY = 0;
    this.regionWidth = 0;
    this.regionHeight = 0;
  }

  
  @Override
  protected void execute() {
    // With no target the task fails, and release then skips the notification because texture is
    // null.
    if (this.texture == null) {
      this.ready = false;
      return;
    }


    synchronized (Texture.lock) {
      try {
        // When loadState is not 1, the buffer contents cannot be trusted and must be rebuilt.
        // The upload below runs only if that rebuild succeeds.
        if (this.buffer != null && Texture.loadState != 1) {
          LogUtil.error("テンポラリの中身がリストア処理によって書き換えられてるから、ファイルから読み直しが必要だ");
          this.ready = uploadBuffer(this.buffer);
        }
        // An exception marks the load as failed.
        if (ready) {
          // ready is still true from setTextureSource unless the rebuild above returned false.
          this.ready = this.texture.createGlTexture(EngineCore.gl, this.buffer, this.bufferOffset, this.width, this.height);
        }
      } catch (Exception th) {
        this.ready = false;
        if (EngineCore.debugMode) {
          LogUtil.error("TextureCreater::runImp内で例外");
          th.printStackTrace();
        }
      }
    }
  }

  public void setBitmapSource(Bitmap bitmap, byte[] buffer, int offsetX, int offsetY, int regionWidth, int regionHeight) {
    this.reloadMode = 2;
    this.bitmap = bitmap;
    this.pageData = buffer;
    this.offsetX = offsetX;
    this.offsetY = offsetY;
    this.regionWidth = regionWidth;
    this.regionHeight = regionHeight;
  }

  /**
   * This has to be called before the task executes, since it sets ready to true and execute
   * uploads only when ready is set.
   */
  public void setTextureSource(Texture texture, Buffer buffer, int bufferOffset, int width, int height, Stack pool) {
    // 読み込みパラメータを設定
    this.texture = texture;
    this.buffer = buffer;
    this.bufferOffset = bufferOffset;
    this.width = width;
    this.height = height;
    this.pool = pool;
    this.ready = true;
  }
  
  public void setPageSource(String[] labels, byte[] buffer, int[] pageX, int[] pageY, int pageSizes[], int pageFlags[]) {
    this.reloadMode = 1;
    this.pageNames = labels;
    this.pageData = buffer;
    this.pageX = pageX;
    this.pageY = pageY;
    this.pageSizes = pageSizes;
    this.pageFlags = pageFlags;
  }
  
  @Override
  public void release() {
    
    // Texture and ready are copied to locals first because reset clears both fields, and once this
    // object is pushed onto the pool it may be taken for reuse.
    Texture texture = this.texture;
    boolean ready = this.ready;

    if (this.pool!=null) {
      synchronized (this.pool) {
        this.pool.push(this);
        this.reset();
      }
    } else {
      // Without a pool the reset happens here.
      this.reset();
    }
    
    if (texture == null) {
      return;
    }
    
    // finishLoad and notifyAll run while holding the texture's monitor, as Object.notifyAll
    // requires.
    synchronized (texture) {
      texture.finishLoad(ready);
      texture.notifyAll();
    }
  }
}
